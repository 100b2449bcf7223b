/*
 * Bundles three per-state designs (focused, unfocused, selected) and forwards sizing,
 * initialization and invalidation to each of them. The model-level operations return a copy in
 * which a missing state is replaced by the matching FlexiDesignBasic default, so after either kind
 * of call all three states are non-null. Parceling writes classId first, then a 0/1 presence flag
 * before each nested design, and CREATOR reads them back in that same order.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

data class FlexiDesignFocusable(
    override val classId: String?,
    val focused: FlexiDesignBasic?,
    val unfocused: FlexiDesignBasic?,
    val selected: FlexiDesignBasic?
) : BaseFlexiDesign() {

    /**
     * Recomputes sizes on every state that is present and skips any that are null; nothing is
     * replaced with a default here.
     */
    override fun invalidateActualSizes(screenWidth: Double) {
        focused?.invalidateActualSizes(screenWidth)
        unfocused?.invalidateActualSizes(screenWidth)
        selected?.invalidateActualSizes(screenWidth)
    }

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) {
        focused?.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight, portraitContainerWidth, portraitContainerHeight)
        unfocused?.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight, portraitContainerWidth, portraitContainerHeight)
        selected?.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight, portraitContainerWidth, portraitContainerHeight)
    }

    /**
     * Only classId goes through VarsUtils.processVars with vars. The nested states are kept as
     * they are, unlike in the three-argument overload.
     */
    override fun initializeModel(vars: Map<String, Any?>): BaseFlexiDesign = this.copy(
        classId = VarsUtils.processVars(classId, vars)
    )

    override fun initializeModel(
        type: FlexiColumnKind,
        designMode: DesignMode,
        vars: Map<String, Any?>
    ): BaseFlexiDesign {
        // The incoming designMode is not passed on. Each child is initialized with the mode that
        // matches its slot. A null child, or a result that is not a FlexiDesignBasic, becomes the
        // default for that slot.
        val focused = focused?.initializeModel(type, DesignMode.FOCUSED, vars) as? FlexiDesignBasic
            ?: FlexiDesignBasic.DEFAULT_FOCUSED
        val unfocused =
            unfocused?.initializeModel(type, DesignMode.UNFOCUSED, vars) as? FlexiDesignBasic
                ?: FlexiDesignBasic.DEFAULT_UNFOCUSED
        val selected =
            selected?.initializeModel(type, DesignMode.SELECTED, vars) as? FlexiDesignBasic
                ?: FlexiDesignBasic.DEFAULT_SELECTED
        return this.copy(
            focused = focused,
            unfocused = unfocused,
            selected = selected
        )
    }

    override fun invalidateModel(
        type: FlexiColumnKind,
        designMode: DesignMode
    ): BaseFlexiDesign {
        // As in initializeModel, each slot uses its own fixed DesignMode and falls back to its
        // default when the child is null.
        val focused =
            focused?.invalidateModel(type, DesignMode.FOCUSED) ?: FlexiDesignBasic.DEFAULT_FOCUSED
        val unfocused =
            unfocused?.invalidateModel(type, DesignMode.UNFOCUSED) ?: FlexiDesignBasic.DEFAULT_UNFOCUSED
        val selected =
            selected?.invalidateModel(type, DesignMode.SELECTED) ?: FlexiDesignBasic.DEFAULT_SELECTED
        return this.copy(
            focused = focused,
            unfocused = unfocused,
            selected = selected
        )
    }

    /**
     * defaultModel is not consulted. Each child uses its own no-argument invalidateModel, and the
     * result is cast back to FlexiDesignBasic before the null fallback applies.
     */
    override fun invalidateModel(defaultModel: BaseFlexiDesign?): BaseFlexiDesign {
        val focused =
            focused?.invalidateModel() as FlexiDesignBasic? ?: FlexiDesignBasic.DEFAULT_FOCUSED
        val unfocused =
            unfocused?.invalidateModel() as FlexiDesignBasic? ?: FlexiDesignBasic.DEFAULT_UNFOCUSED
        val selected =
            selected?.invalidateModel() as FlexiDesignBasic? ?: FlexiDesignBasic.DEFAULT_SELECTED
        return this.copy(
            focused = focused,
            unfocused = unfocused,
            selected = selected
        )
    }

    /**
     * The write order must match createFromParcel. For example, if focused is null and the other
     * two are set, the parcel holds classId, 0, 1, the unfocused data, 1, and then the selected
     * data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classId)
        if (focused == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            focused.writeToParcel(parcel, flags)
        }
        if (unfocused == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            unfocused.writeToParcel(parcel, flags)
        }
        if (selected == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            selected.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiDesignFocusable> {
            // Kotlin evaluates arguments left to right, so each flag is read just before the
            // design it guards, in the order writeToParcel used.
            override fun createFromParcel(parcel: Parcel) = FlexiDesignFocusable(
                parcel.readString(),
                if (parcel.readInt() == 0) null else FlexiDesignBasic.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else FlexiDesignBasic.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else FlexiDesignBasic.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int) = arrayOfNulls<FlexiDesignFocusable>(size)
        }

        /**
         * DEFAULT is a getter, so each access builds a new instance with a null classId and the
         * three default states.
         */
        val DEFAULT
            get() = FlexiDesignFocusable(
                null,
                FlexiDesignBasic.DEFAULT_FOCUSED,
                FlexiDesignBasic.DEFAULT_UNFOCUSED,
                FlexiDesignBasic.DEFAULT_SELECTED
            )
    }
}
