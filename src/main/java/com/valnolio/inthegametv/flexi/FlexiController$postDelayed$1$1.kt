/*
 * Runs the posted block directly in the calling coroutine.
 */
package com.valnolio.inthegametv.flexi

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.runPostedBlock(block: () -> Unit) {
    block()
}
