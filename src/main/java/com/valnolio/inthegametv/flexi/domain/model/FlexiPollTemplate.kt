/*
 * Models a poll layout as a type plus two phase templates, one before engagement and one after.
 * Each IFlexi operation is forwarded to both phases. Model operations return fresh copies, but
 * size invalidation changes the nested templates in place. In a Parcel the enum name comes first,
 * then the pre-engagement template, then the post-engagement template. Each IntermediateTemplate
 * holds an optional video rect and a list of elements.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

data class FlexiPollTemplate(
    val type: FlexiPollTemplateType,
    val preEngagement: IntermediateTemplate,
    val postEngagement: IntermediateTemplate
) : Parcelable, IFlexi<FlexiPollTemplate> {
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<FlexiPollTemplate> {
            override fun createFromParcel(source: Parcel) = FlexiPollTemplate(
                    FlexiPollTemplateType.valueOf(source.readString()!!),
                    IntermediateTemplate.CREATOR.createFromParcel(source),
                    IntermediateTemplate.CREATOR.createFromParcel(source)
            )
            override fun newArray(size: Int) = arrayOfNulls<FlexiPollTemplate?>(size)
        }
    }

    /**
     * Ignores defaultModel and returns a copy in which both phase templates are invalidated. The
     * type stays unchanged.
     */
    override fun invalidateModel(defaultModel: FlexiPollTemplate?): FlexiPollTemplate {
        return copy(
            preEngagement = preEngagement.invalidateModel(),
            postEngagement = postEngagement.invalidateModel()
        )
    }

    /**
     * Returns a new instance and leaves the receiver untouched, so callers must use the returned
     * value.
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiPollTemplate {
        return copy(
            preEngagement = preEngagement.initializeModel(vars),
            postEngagement = postEngagement.initializeModel(vars)
        )
    }

    /**
     * Passes identical sizes to both phases, so both IntermediateTemplates end up holding the same
     * screenWidth and screenHeight.
     */
    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) {
        preEngagement.invalidateActualSizes(
            containerWidth,
            containerHeight,
            screenWidth,
            screenHeight,
            portraitContainerWidth,
            portraitContainerHeight
        )
        postEngagement.invalidateActualSizes(
            containerWidth,
            containerHeight,
            screenWidth,
            screenHeight,
            portraitContainerWidth,
            portraitContainerHeight
        )
    }

    /**
     * Combines the matches from both phase templates through concatenate.
     */
    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        return concatenate(
            preEngagement.findNodesByClassId(classId),
            postEngagement.findNodesByClassId(classId)
        )
    }

    override fun applyMapping(destination: FlexiMappingDestination, value: String, node: IFlexiP?) {
    }

    override fun applyMappingList(destination: FlexiMappingDestination, values: List<String>, node: IFlexiP?) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order of type name, pre-engagement and post-engagement must match
     * createFromParcel. The type is stored by its enum name, and valueOf throws for a name that no
     * longer exists.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        preEngagement.writeToParcel(dest, flags)
        postEngagement.writeToParcel(dest, flags)
    }

    enum class FlexiPollTemplateType {
        NONE,
        LIST_HORIZONTAL,
        LIST_VERTICAL
    }

    /**
     * screenWidth and screenHeight are mutable and start at 0.0. Only invalidateActualSizes sets
     * them, and they are not part of the parcel.
     */
    data class IntermediateTemplate(
        val rect: FlexiVideoRect?,
        val elements: List<FlexiElement>,
        var screenWidth: Double = 0.0,
        var screenHeight: Double = 0.0
    ): Parcelable, IFlexi<IntermediateTemplate> {
        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<IntermediateTemplate> {
                // The presence flag decides whether a rect is read. The element count then sizes
                // the list, and each element is read in order.
                override fun createFromParcel(source: Parcel) = IntermediateTemplate(
                        if (source.readInt() == 0) null else FlexiVideoRect.CREATOR.createFromParcel(source),
                        MutableList(source.readInt()) { FlexiElement.CREATOR.createFromParcel(source) }
                )
                override fun newArray(size: Int) = arrayOfNulls<IntermediateTemplate?>(size)
            }
        }
        override fun invalidateModel(defaultModel: IntermediateTemplate?): IntermediateTemplate {
            // A null rect becomes FlexiVideoRect.DEFAULT, so after invalidation rect is never
            // null. The elements are copied unchanged.
            return copy(rect = rect?.invalidateModel() ?: FlexiVideoRect.DEFAULT)
        }

        override fun initializeModel(vars: Map<String, Any?>): IntermediateTemplate {
            // Elements whose initializeModel returns null are dropped. For example, three elements
            // where one yields null leave a list of two.
            return copy(
                rect = rect?.initializeModel(vars) ?: FlexiVideoRect.DEFAULT,
                elements = elements.map { it.initializeModel(vars) }.filterNotNull()
            )
        }

        override fun invalidateActualSizes(
            containerWidth: Double,
            containerHeight: Double,
            screenWidth: Double,
            screenHeight: Double,
            portraitContainerWidth: Double?,
            portraitContainerHeight: Double?
        ) {
            // The rect is resized only when present, but the screen size is stored either way.
            rect?.invalidateActualSizes(
                containerWidth,
                containerHeight,
                screenWidth,
                screenHeight,
                portraitContainerWidth,
                portraitContainerHeight
            )
            this.screenWidth = screenWidth
            this.screenHeight = screenHeight
        }

        override fun findNodesByClassId(classId: String): List<IFlexiP> {
            // rect may be null, so concatenate receives a nullable first argument. Element matches
            // are flattened in list order.
            return concatenate(
                rect?.findNodesByClassId(classId),
                elements.map { it.findNodesByClassId(classId) }.flatten()
            )
        }

        override fun applyMapping(destination: FlexiMappingDestination, value: String, node: IFlexiP?) {
        }

        override fun applyMappingList(destination: FlexiMappingDestination, values: List<String>, node: IFlexiP?) {
        }

        override fun describeContents(): Int {
            return 0
        }

        // Screen sizes are not written; they are restored as 0.0 on read.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The 0/1 flag mirrors the readInt check in CREATOR that decides whether a rect
            // follows.
            if (rect == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                rect.writeToParcel(dest, flags)
            }
            // The count goes before the elements so the reader knows how many FlexiElement entries
            // to read.
            dest.writeInt(elements.size)
            for (e in elements) {
                e.writeToParcel(dest, flags)
            }
        }
    }
}
