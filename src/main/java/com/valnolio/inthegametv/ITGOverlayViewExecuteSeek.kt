/*
 * Passes the raw timestamp through the AdjustTimestamp use case, then asks the listener, if one is
 * set, to seek there.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.AdjustTimestampFactory
import com.valnolio.inthegametv.domain.useCase.ads.AdjustTimestamp

internal suspend fun ITGOverlayView.seekTo(timestamp: Long) {
    val adjustTimestamp = AdjustTimestampFactory()
    val seekTime = adjustTimestamp(AdjustTimestamp.Param(timestamp))
    listener?.overlayRequestedSeekTo(seekTime)
}
