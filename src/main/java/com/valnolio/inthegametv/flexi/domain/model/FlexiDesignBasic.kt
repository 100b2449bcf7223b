/*
 * Holds one element's design settings: font, background, border, progress-bar background, a fit
 * flag and a type string, and carries them across an Android Parcel in a hand-written format. The
 * two initializeModel overloads substitute vars into the nested parts; the overload taking a
 * column kind and design mode also fills missing parts with defaults chosen by that kind and mode.
 * The invalidateModel overloads refill missing parts without vars. Class-id lookups and size
 * invalidation are passed down to the nested parts. writeToParcel and CREATOR must read and write
 * fields in the same order.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars
import kotlinx.parcelize.parcelableCreator

data class FlexiDesignBasic(
    override val classId: String?,
    val font: FlexiFont?,
    val background: FlexiBackground?,
    val border: FlexiBorder?,
    val progressBarBackground: FlexiBackground?,
    val objectFit: Boolean?,
    val type: String? = null,
) : BaseFlexiDesign() {
    /**
     * Only an explicit true gives FIT; false and null both give FILL. The kind-aware
     * initializeModel turns a null objectFit into true, so a model that went through it defaults
     * to FIT.
     */
    val flexiVideoMode: FlexiVideoMode
        get() = if (objectFit == true) FlexiVideoMode.FIT else FlexiVideoMode.FILL

    /**
     * Merges the base-class matches with those of font, background and border through concatenate;
     * progressBarBackground is not searched.
     */
    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        val nodes = super.findNodesByClassId(classId)
        return concatenate(
            nodes,
            font?.findNodesByClassId(classId),
            background?.findNodesByClassId(classId),
            border?.findNodesByClassId(classId)
        )
    }
    /**
     * Only the font receives the screen width; background and border are not resized by either
     * overload.
     */
    override fun invalidateActualSizes(screenWidth: Double) {
        font?.invalidateActualSizes(screenWidth)
    }

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?,
    ) {
        font?.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight, portraitContainerWidth, portraitContainerHeight)
    }

    /**
     * Fills in no defaults: a null font, background or border stays null, and
     * progressBarBackground, objectFit and type are copied unchanged. classId is run through the
     * vars here but not in the kind-aware overload.
     */
    override fun initializeModel(vars: Map<String, Any?>): BaseFlexiDesign {
        return copy(
            classId = VarsUtils.processVars(classId, vars),
            font = font?.initializeModel(vars),
            background = background?.initializeModel(vars),
            border = border?.initializeModel(vars),
        )
    }

    override fun initializeModel(
        type: FlexiColumnKind,
        designMode: DesignMode,
        vars: Map<String, Any?>
    ): BaseFlexiDesign {
        // Default background by column kind. For example LABEL gives a transparent background,
        // VIDEO gives none, and a kind outside both lists takes the one matching the design mode,
        // such as FOCUSED giving DEFAULT_FOCUSED.
        val defaultBackground = when (type) {
            FlexiColumnKind.LABEL, FlexiColumnKind.QRCODE, FlexiColumnKind.IMAGE -> FlexiBackground.DEFAULT_TRANSPARENT
            FlexiColumnKind.TIMER, FlexiColumnKind.VIDEO, FlexiColumnKind.PROGRESS_BAR -> null
            else -> {
                when (designMode) {
                    DesignMode.BASIC -> FlexiBackground.DEFAULT
                    DesignMode.FOCUSED -> FlexiBackground.DEFAULT_FOCUSED
                    DesignMode.UNFOCUSED -> FlexiBackground.DEFAULT_UNFOCUSED
                    DesignMode.SELECTED -> FlexiBackground.DEFAULT_SELECTED
                }
            }
        }

        // Parts that are present get the vars; absent ones get defaults. A progress-bar background
        // is supplied only for PROGRESS_BAR, so a LABEL with none keeps null.
        return copy(
            font = font?.initializeModel(vars) ?: FlexiFont.DEFAULT,
            background = background?.initializeModel(vars) ?: defaultBackground,
            border = border?.initializeModel(vars) ?: FlexiBorder.DEFAULT,
            progressBarBackground = progressBarBackground?.initializeModel(vars) ?: if (type == FlexiColumnKind.PROGRESS_BAR) FlexiBackground.DEFAULT_PROGRESS_BAR else null,
            objectFit = objectFit ?: true,
        )
    }

    override fun invalidateModel(
        type: FlexiColumnKind,
        designMode: DesignMode
    ): FlexiDesignBasic {
        // Unlike initializeModel, TIMER and PROGRESS_BAR fall into the transparent group here, so
        // they end up with a transparent background rather than none.
        val defaultBackground = when (type) {
            FlexiColumnKind.LABEL, FlexiColumnKind.QRCODE, FlexiColumnKind.IMAGE, FlexiColumnKind.TIMER, FlexiColumnKind.PROGRESS_BAR -> FlexiBackground.DEFAULT_TRANSPARENT
            FlexiColumnKind.VIDEO -> null
            else -> {
                when (designMode) {
                    DesignMode.BASIC -> FlexiBackground.DEFAULT
                    DesignMode.FOCUSED -> FlexiBackground.DEFAULT_FOCUSED
                    DesignMode.UNFOCUSED -> FlexiBackground.DEFAULT_UNFOCUSED
                    DesignMode.SELECTED -> FlexiBackground.DEFAULT_SELECTED
                }
            }
        }

        // An existing background is given the kind-based default, which may be null for VIDEO. An
        // existing progress-bar background is always given DEFAULT_PROGRESS_BAR, whatever the
        // kind.
        return copy(
            font = font?.invalidateModel() ?: FlexiFont.DEFAULT,
            background = background?.invalidateModel(defaultBackground) ?: defaultBackground,
            border = border?.invalidateModel() ?: FlexiBorder.DEFAULT,
            progressBarBackground = progressBarBackground?.invalidateModel(FlexiBackground.DEFAULT_PROGRESS_BAR) ?: if (type == FlexiColumnKind.PROGRESS_BAR) FlexiBackground.DEFAULT_PROGRESS_BAR else null,
            objectFit = objectFit ?: true,
        )
    }

    /**
     * Ignores kind and mode: a missing background always becomes FlexiBackground.DEFAULT.
     * progressBarBackground, classId and type are left as they are.
     */
    override fun invalidateModel(defaultModel: BaseFlexiDesign?): FlexiDesignBasic {
        return copy(
            font = font?.invalidateModel() ?: FlexiFont.DEFAULT,
            background = background?.invalidateModel() ?: FlexiBackground.DEFAULT,
            border = border?.invalidateModel() ?: FlexiBorder.DEFAULT,
            objectFit = objectFit ?: true,
        )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlexiDesignBasic> = object : Parcelable.Creator<FlexiDesignBasic> {
            // Each nullable object is preceded by an int flag, with 0 meaning null. objectFit uses
            // a flag followed by its value, so a written pair (1, 0) reads back as false.
            override fun createFromParcel(`in`: Parcel): FlexiDesignBasic {
                return FlexiDesignBasic(
                    `in`.readString(),
                    if (`in`.readInt() == 0) null else parcelableCreator<FlexiFont>().createFromParcel(`in`),
                    if (`in`.readInt() == 0) null else parcelableCreator<FlexiBackground>().createFromParcel(`in`),
                    if (`in`.readInt() == 0) null else parcelableCreator<FlexiBorder>().createFromParcel(`in`),
                    if (`in`.readInt() == 0) null else parcelableCreator<FlexiBackground>().createFromParcel(`in`),
                    if (`in`.readInt() == 0) null else `in`.readInt() != 0,
                    `in`.readString(),
                )
            }

            // Filled with nulls; callers fill in the slots.
            override fun newArray(size: Int): Array<FlexiDesignBasic?> {
                return arrayOfNulls(size)
            }
        }

        // Each default is built anew on every access.
        val DEFAULT: FlexiDesignBasic
            get() = FlexiDesignBasic(
                classId = null,
                font = FlexiFont.DEFAULT,
                background = FlexiBackground.DEFAULT,
                border = FlexiBorder.DEFAULT,
                progressBarBackground = null,
                objectFit = true,
                type = null,
            )

        /**
         * Each derived default starts from a fresh DEFAULT and changes only the background.
         */
        val DEFAULT_FOCUSED: FlexiDesignBasic
            get() = DEFAULT.copy(background = FlexiBackground.DEFAULT_FOCUSED)
        val DEFAULT_UNFOCUSED: FlexiDesignBasic
            get() = DEFAULT.copy(background = FlexiBackground.DEFAULT_UNFOCUSED)
        val DEFAULT_SELECTED: FlexiDesignBasic
            get() = DEFAULT.copy(background = FlexiBackground.DEFAULT_SELECTED)
        val DEFAULT_NO_BACKGROUND: FlexiDesignBasic
            get() = DEFAULT.copy(background = null)
        val DEFAULT_TRANSPARENT_BACKGROUND: FlexiDesignBasic
            get() = DEFAULT.copy(background = FlexiBackground.DEFAULT_TRANSPARENT)

        /**
         * Pairs a transparent outer background with the progress-bar fill and sets type to
         * "horizontal".
         */
        val DEFAULT_PROGRESS_BAR: FlexiDesignBasic
            get() = DEFAULT.copy(
                background = FlexiBackground.DEFAULT_TRANSPARENT,
                progressBarBackground = FlexiBackground.DEFAULT_PROGRESS_BAR,
                type = "horizontal"
            )
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match createFromParcel exactly: classId, then font, background, border and
     * progressBarBackground each behind a presence flag, then objectFit, then type. Adding a field
     * means changing both sides in the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classId)
        if (font == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            font.writeToParcel(parcel, flags)
        }
        if (background == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            background.writeToParcel(parcel, flags)
        }
        if (border == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            border.writeToParcel(parcel, flags)
        }
        if (progressBarBackground == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            progressBarBackground.writeToParcel(parcel, flags)
        }
        // Stores the three states of objectFit as ints: null writes 0, true writes 1 then 1, and
        // false writes 1 then 0.
        if (this.objectFit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (this.objectFit) 1 else 0)
        }
        parcel.writeString(type)
    }
}
