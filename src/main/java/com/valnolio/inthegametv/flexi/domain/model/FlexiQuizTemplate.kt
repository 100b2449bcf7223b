/*
 * Models a quiz layout as a type plus three intermediate templates, one for the pre-engagement
 * view and one each for the right and wrong post-engagement views, each holding an optional video
 * rect and a list of elements. Model setup, sizing and class-id lookup spread from the quiz to all
 * three templates, and from each template to its rect and elements. Setup returns copies, while
 * invalidateActualSizes changes nested nodes and each template's screen size in place. Mapping
 * calls do nothing at either level, and both types serialize through Parcelable with writer and
 * reader in the same order.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable

public data class FlexiQuizTemplate(
    val type: FlexiQuizTemplateType,
    val preEngagement: IntermediateTemplate,
    val postEngagementRight: IntermediateTemplate,
    val postEngagementWrong: IntermediateTemplate
) : Parcelable, IFlexi<FlexiQuizTemplate> {

    /**
     * The type is only stored and parcelled by name; no method here branches on it.
     */
    public enum class FlexiQuizTemplateType {
        NONE, LIST_HORIZONTAL, LIST_VERTICAL
    }

    /**
     * screenWidth and screenHeight are constructor vars, so they count in equals and are carried
     * into the copies made by invalidateModel and initializeModel.
     */
    public data class IntermediateTemplate(
        val rect: FlexiVideoRect?,
        val elements: List<FlexiElement>,
        var screenWidth: Double = 0.0,
        var screenHeight: Double = 0.0
    ) : Parcelable, IFlexi<IntermediateTemplate> {
        override fun invalidateModel(defaultModel: IntermediateTemplate?): IntermediateTemplate {
            // A null rect becomes FlexiVideoRect.DEFAULT; elements are kept as they are.
            return copy(rect = rect?.invalidateModel() ?: FlexiVideoRect.DEFAULT)
        }

        override fun initializeModel(vars: Map<String, Any?>): IntermediateTemplate {
            // mapNotNull drops elements whose initializeModel returns null, so three elements with
            // one null result leave two in the copy.
            return copy(
                rect = rect?.initializeModel(vars) ?: FlexiVideoRect.DEFAULT,
                elements = elements.mapNotNull { it.initializeModel(vars) }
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
            rect?.invalidateActualSizes(
                containerWidth,
                containerHeight,
                screenWidth,
                screenHeight,
                portraitContainerWidth,
                portraitContainerHeight
            )

            // Stored on this instance itself rather than on a copy.
            this.screenWidth = screenWidth
            this.screenHeight = screenHeight
        }

        override fun findNodesByClassId(classId: String): List<IFlexiP> {
            // Null when there is no rect; concatenate gets it along with the matches flattened
            // from every element.
            val list = rect?.findNodesByClassId(classId)

            val others = elements.flatMap {
                it.findNodesByClassId(classId)
            }

            return concatenate(list, others)
        }

        override fun applyMapping(
            destination: FlexiMappingDestination,
            value: String,
            node: IFlexiP?
        ) = Unit

        override fun applyMappingList(
            destination: FlexiMappingDestination,
            values: List<String>,
            node: IFlexiP?
        ) = Unit

        override fun describeContents() = 0

        // Screen sizes are not parcelled; they come back as 0.0.
        override fun writeToParcel(out: Parcel, flags: Int) {
            // Layout is a 0/1 rect flag, the rect when present, the element count, then each
            // element; a rect and two elements give 1, rect, 2, element, element.
            if (rect == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                rect.writeToParcel(out, flags)
            }

            out.writeInt(elements.size)
            for (element in elements) {
                element.writeToParcel(out, flags)
            }
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<IntermediateTemplate> =
                object : Parcelable.Creator<IntermediateTemplate> {
                    // The flag decides whether rect data follows, then List reads the element
                    // count and creates that many elements in order.
                    override fun createFromParcel(parcel: Parcel): IntermediateTemplate {
                        return IntermediateTemplate(
                            rect = if (parcel.readInt() == 0) {
                                null
                            } else {
                                FlexiVideoRect.CREATOR.createFromParcel(parcel)
                            },
                            elements = List(parcel.readInt()) {
                                FlexiElement.CREATOR.createFromParcel(parcel)
                            }
                        )
                    }

                    override fun newArray(size: Int) = arrayOfNulls<IntermediateTemplate>(size)
                }
        }
    }

    /**
     * Each template runs its own invalidation, and type carries over unchanged.
     */
    override fun invalidateModel(defaultModel: FlexiQuizTemplate?): FlexiQuizTemplate {
        return copy(
            preEngagement = preEngagement.invalidateModel(),
            postEngagementRight = postEngagementRight.invalidateModel(),
            postEngagementWrong = postEngagementWrong.invalidateModel()
        )
    }

    override fun initializeModel(vars: Map<String, Any?>): FlexiQuizTemplate {
        return copy(
            preEngagement = preEngagement.initializeModel(vars),
            postEngagementRight = postEngagementRight.initializeModel(vars),
            postEngagementWrong = postEngagementWrong.initializeModel(vars),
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
        // All three templates get identical sizes, in pre, right, wrong order.
        preEngagement.invalidateActualSizes(
            containerWidth,
            containerHeight,
            screenWidth,
            screenHeight,
            portraitContainerWidth,
            portraitContainerHeight
        )

        postEngagementRight.invalidateActualSizes(
            containerWidth,
            containerHeight,
            screenWidth,
            screenHeight,
            portraitContainerWidth,
            portraitContainerHeight
        )

        postEngagementWrong.invalidateActualSizes(
            containerWidth,
            containerHeight,
            screenWidth,
            screenHeight,
            portraitContainerWidth,
            portraitContainerHeight
        )
    }

    /**
     * Searches only the three templates, not this object, and passes their results in pre, right,
     * wrong order.
     */
    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        return concatenate(
            preEngagement.findNodesByClassId(classId),
            postEngagementRight.findNodesByClassId(classId),
            postEngagementWrong.findNodesByClassId(classId)
        )
    }

    /**
     * Values are not forwarded to the templates either.
     */
    override fun applyMapping(
        destination: FlexiMappingDestination,
        value: String,
        node: IFlexiP?
    ) = Unit

    override fun applyMappingList(
        destination: FlexiMappingDestination,
        values: List<String>,
        node: IFlexiP?
    ) = Unit

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type.name)
        preEngagement.writeToParcel(out, flags)
        postEngagementRight.writeToParcel(out, flags)
        postEngagementWrong.writeToParcel(out, flags)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<FlexiQuizTemplate> =
            object : Parcelable.Creator<FlexiQuizTemplate> {
                // Reads the type name and the pre, right and wrong templates in the order
                // writeToParcel wrote them; valueOf throws if the name is not a
                // FlexiQuizTemplateType constant.
                override fun createFromParcel(parcel: Parcel) = FlexiQuizTemplate(
                    type = FlexiQuizTemplateType.valueOf(parcel.readString()!!),
                    preEngagement = IntermediateTemplate.CREATOR.createFromParcel(parcel),
                    postEngagementRight = IntermediateTemplate.CREATOR.createFromParcel(parcel),
                    postEngagementWrong = IntermediateTemplate.CREATOR.createFromParcel(parcel)
                )

                override fun newArray(size: Int) = arrayOfNulls<FlexiQuizTemplate>(size)
            }
    }
}
