/*
 * Callback that, when invoked, sets the held element state flow to TERMINATING_ERROR, replacing
 * whatever state it held.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable

import kotlinx.coroutines.flow.MutableStateFlow

class TerminatingErrorSetter(
    private val elementMutex: MutableStateFlow<IFlexiWaitable.FlexiWaitableState>
) : () -> Unit {
    override fun invoke() {
        elementMutex.value = IFlexiWaitable.FlexiWaitableState.TERMINATING_ERROR
    }

}
