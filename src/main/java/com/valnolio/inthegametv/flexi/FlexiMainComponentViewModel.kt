/*
 * Holds the attached flexi presentation as observable state, which onAttachModel replaces
 * wholesale, and derives a duration from it.
 */
package com.valnolio.inthegametv.flexi

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FlexiMainComponentViewModel {

    private val _flexiModel: MutableStateFlow<FlexiMainComponent.FlexiPresentation?> = MutableStateFlow(null)
    val flexiModel: StateFlow<FlexiMainComponent.FlexiPresentation?> = _flexiModel.asStateFlow()

    /**
     * Re-read on each access, this uses the interaction options time, then launch
     * durationAsSeconds, then 0 if the model is null or both are missing.
     */
    val duration: Int
        get()  = flexiModel.value?.interactionOptions?.time
            ?: (flexiModel.value?.flexi?.flexiModel?.launch?.durationAsSeconds) ?: 0

    fun onAttachModel(flexiModel: FlexiMainComponent.FlexiPresentation?) {
        this._flexiModel.value = flexiModel
    }
}
