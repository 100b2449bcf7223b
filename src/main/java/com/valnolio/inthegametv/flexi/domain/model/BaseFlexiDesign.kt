/*
 * Sealed base for design models that are built from variables and rebuilt per column kind and
 * DesignMode. Mapping support comes from BaseFlexiP, and size invalidation is a no-op.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable

sealed class BaseFlexiDesign : BaseFlexiP(), Parcelable, IFlexiDesign<BaseFlexiDesign> {
    abstract fun initializeModel(
        type: FlexiColumnKind,
        designMode: DesignMode,
        vars: Map<String, Any?>,
    ): BaseFlexiDesign

    abstract fun invalidateModel(type: FlexiColumnKind, designMode: DesignMode): BaseFlexiDesign

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?,
    ) {
        // do nothing
    }

    /**
     * The state that a design is resolved for, passed to initializeModel and invalidateModel.
     */
    enum class DesignMode {
        BASIC,
        FOCUSED,
        SELECTED,
        UNFOCUSED,
    }
}
