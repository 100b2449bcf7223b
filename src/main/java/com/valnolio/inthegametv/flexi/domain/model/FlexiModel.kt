package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.data.Font
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

/**
 * One flexi layout: its launch settings, its data mapping, the objects drawn on screen (rows of
 * columns holding elements) and the gallery of elements shown by the objects.
 */
data class FlexiModel(
    override val classId: String?,
    val name: String,
    val fonts: List<Font>?,
    val launch: FlexiLaunch?,
    val data: FlexiData?,
    val objects: List<FlexiObject>,
    val objectsGallery: List<FlexiElement>?,
) : BaseFlexiP(), IFlexi<FlexiModel>, Parcelable {

    internal val elements: List<FlexiElement>
        get() = objects.flatMap { it.rows }.flatMap { it.columns }.mapNotNull { it.element } + objectsGallery.orEmpty()

    /**
     * Whether any element takes focus (buttons, inputs), so the flexi takes the keys.
     */
    val isFocusable: Boolean
        get() = elements.any { it.type.isFocusable }

    fun hasVideoElement(): Boolean = elements.any { it.type == FlexiColumnKind.VIDEO }

    fun hasMultipleVideoElements(): Boolean = elements.count { it.type == FlexiColumnKind.VIDEO } > 1

    /**
     * A quiz or a poll holds the viewer's answer as its state; null without a launch.
     */
    val isStateful: Boolean?
        get() = launch?.let { it.getTypeAsEnum() != FlexiLaunch.FlexiInteractionType.NONE }

    /**
     * Objects are numbered in order, each continuing from the index the previous one returned.
     */
    override fun indexElements(lastIndex: Int): Int {
        var index = lastIndex
        objects.forEach {
            index = it.indexElements(index)
        }
        return index
    }

    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        return concatenate(
            super.findNodesByClassId(classId),
            launch?.findNodesByClassId(classId),
            objects.flatMap { it.findNodesByClassId(classId) },
            objectsGallery?.flatMap { it.findNodesByClassId(classId) }
        )
    }

    override fun initializeModel(vars: Map<String, Any?>): FlexiModel {
        return copy(
            classId = classId.processVars(vars),
            launch = launch?.initializeModel(vars) ?: FlexiLaunch.getDEFAULT(),
            data = data?.initializeModel(vars),
            objects = objects.map { it.initializeModel(vars) },
            objectsGallery = objectsGallery?.map { it.initializeModel(vars) }
        )
    }

    /**
     * Objects that fail to validate are dropped.
     */
    override fun invalidateModel(defaultModel: FlexiModel?): FlexiModel {
        return copy(
            launch = launch?.invalidateModel() ?: FlexiLaunch.getDEFAULT(),
            objects = objects.mapNotNull { it.invalidateModel() },
            objectsGallery = objectsGallery?.mapNotNull { it.invalidateModel() }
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
        launch?.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight, portraitContainerWidth, portraitContainerHeight)
        objects.forEach {
            it.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight, portraitContainerWidth, portraitContainerHeight)
        }
    }

    /**
     * Read order mirrors writeToParcel: classId, name, then a 1/0 flag before each nullable part,
     * the object count and objects, and the gallery.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { Font.CREATOR.createFromParcel(parcel) },
        if (parcel.readInt() == 0) null else FlexiLaunch.CREATOR.createFromParcel(parcel),
        parcel.readParcelable(FlexiData::class.java.classLoader),
        List(parcel.readInt()) { FlexiObject.createFromParcel(parcel) },
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { FlexiElement.CREATOR.createFromParcel(parcel) },
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classId)
        parcel.writeString(name)
        fonts?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { font -> font.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)
        launch?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeParcelable(data, flags)
        parcel.writeInt(objects.size)
        objects.forEach { it.writeToParcel(parcel, flags) }
        objectsGallery?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { element -> element.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<FlexiModel> {
        override fun createFromParcel(parcel: Parcel): FlexiModel = FlexiModel(parcel)

        override fun newArray(size: Int): Array<FlexiModel?> = arrayOfNulls(size)
    }
}
