/*
 * Starts teardown of the renderer: the undo-resize job and one exit animation per object child run
 * at the same time, and the caller awaits the returned list.
 */
package com.valnolio.inthegametv.flexi

import androidx.core.view.children

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class CleanRenderer(private val renderer: FlexiRenderer) {
    /**
     * The undo-resize job is always first; children that are not FlexiObjectComponent are dropped.
     */
    suspend fun CoroutineScope.clean(): List<Deferred<Unit>> {
        return listOf(
            async {
                CleanUndoResize(renderer = renderer).run()
            }
        ) + renderer.children
            .mapNotNull(CleanViewToObject)
            .map(CleanObjectAsync(this, renderer))
            .toList()
    }
}
