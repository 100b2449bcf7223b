/*
 * No-argument callback that sets the shared background state to TERMINATING_ERROR, so anything
 * watching that flow learns it failed.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable

import kotlinx.coroutines.flow.MutableStateFlow

internal class BuildImageBackgroundNativeTerminate(
    private val backgroundMutex: MutableStateFlow<IFlexiWaitable.FlexiWaitableState>
): () -> Unit {
    override fun invoke() {
        backgroundMutex.value = IFlexiWaitable.FlexiWaitableState.TERMINATING_ERROR
    }
}
