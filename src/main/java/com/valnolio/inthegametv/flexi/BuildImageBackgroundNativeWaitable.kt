/*
 * Wraps a shared state flow as the only waitable state of this IFlexiWaitable, so waiting code
 * sees changes to the background's state.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class BuildImageBackgroundNativeWaitable internal constructor(
    private val backgroundMutex: MutableStateFlow<IFlexiWaitable.FlexiWaitableState>
): IFlexiWaitable {
    /**
     * Each read builds a new one-element list around the same flow.
     */
    override val waitableStates: List<StateFlow<IFlexiWaitable.FlexiWaitableState>> get() {
        return mutableListOf<StateFlow<IFlexiWaitable.FlexiWaitableState>>(backgroundMutex)
    }
}
