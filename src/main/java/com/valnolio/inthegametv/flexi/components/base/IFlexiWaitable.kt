/*
 * Gates work on readiness through one state flow per resource: implementers expose their flows, a
 * flow in NOT_READY counts as locked, and waitTillReady suspends until the flow leaves NOT_READY
 * or the timeout expires. tryLock and tryUnlock switch a mutable flow between NOT_READY and READY.
 */
package com.valnolio.inthegametv.flexi.components.base

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

interface IFlexiWaitable {

    val waitableStates: List<StateFlow<FlexiWaitableState>>

    fun StateFlow<FlexiWaitableState>.isLocked(): Boolean {
        return this.value is FlexiWaitableState.NOT_READY
    }

    fun onReady() {}

    sealed class FlexiWaitableState {
        object READY : FlexiWaitableState()
        data class NOT_READY(val name: String) : FlexiWaitableState()
        object TERMINATING_ERROR : FlexiWaitableState()
        object MINOR_ERROR : FlexiWaitableState()
    }

    companion object {
        // Waits for the first non-NOT_READY state; a timeout counts as ready.
        suspend fun waitTillReady(state: StateFlow<FlexiWaitableState>, timeout: Long): Boolean {
            return withTimeoutOrNull(timeout) {
                // Only TERMINATING_ERROR yields false, so MINOR_ERROR passes just like READY.
                state.filter { it !is FlexiWaitableState.NOT_READY }
                    .first() != FlexiWaitableState.TERMINATING_ERROR
            } ?: true
        }

        fun tryUnlock(state: MutableStateFlow<FlexiWaitableState>) {
            state.value = FlexiWaitableState.READY
        }

        fun tryLock(state: MutableStateFlow<FlexiWaitableState>) {
            // Every lock writes an equal NOT_READY("DEFAULT"), so repeated locks emit nothing new
            // from the StateFlow.
            state.value = FlexiWaitableState.NOT_READY("DEFAULT")
        }
    }
}
