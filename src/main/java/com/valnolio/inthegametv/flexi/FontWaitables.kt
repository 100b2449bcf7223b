/*
 * Exposes a list of font state flows as the waitable states of an IFlexiWaitable, returning the
 * same list on every read.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable

import kotlinx.coroutines.flow.StateFlow

class FontWaitables(
    private val fontMutexes: List<StateFlow<IFlexiWaitable.FlexiWaitableState>>
) : IFlexiWaitable {
    override val waitableStates: List<StateFlow<IFlexiWaitable.FlexiWaitableState>> get() {
        return fontMutexes
    }

}
