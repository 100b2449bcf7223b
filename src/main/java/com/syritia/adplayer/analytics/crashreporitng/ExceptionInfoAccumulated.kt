/*
 * Pairs one exception record with a total count and a separate unsent count.
 */
package com.syritia.adplayer.analytics.crashreporitng

data class ExceptionInfoAccumulated(
    val exceptionInfo: ExceptionInfo,
    val count: Int,
    val unsentCount: Int
)
