package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Every 500 ms while the scope is active, logs the waitables that still have states other than READY.
internal suspend fun CoroutineScope.logNotReadyWaitables(
    controller: FlexiController,
    presentableFlexi: FlexiRenderer.PresentableFlexiUnit?
) {
    // Runs until the scope is cancelled; delay also throws on cancellation.
    while (this.isActive) {
        // Pairs each waitable with its non-READY state values, keeping only waitables with any;
        // null when there is no flexi or waitable list.
        val data = presentableFlexi?.waitableList?.map { waitable -> waitable to waitable.waitableStates.filter { state -> state.value != IFlexiWaitable.FlexiWaitableState.READY }.map { state -> state.value } }?.filter { it.second.isNotEmpty() }
        val clz = controller::class.java.simpleName
        Logger.d(clz, "not ready list $data")
        delay(500)
    }
}
