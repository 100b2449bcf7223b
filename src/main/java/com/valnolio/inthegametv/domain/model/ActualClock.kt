/*
 * Holds one scheduled clock entry with its timing, display, targeting and campaign settings. It
 * packs its four animation fields into an AnimationOptions value and decides whether the entry may
 * still run.
 */
package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.data.Conditional
import com.valnolio.inthegametv.interaction.common.AnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationOut

data class ActualClock(
    val id: String,
    val clockId: String,
    val module: String,
    val effectiveTime: Long,
    val actualTime: Long,
    val timeToStay: Long,
    val isPause: Boolean,
    val closePostInteraction: Boolean,
    val oncePerUser: Boolean,
    val feedbackTime: Long?,
    val conditional: Conditional?,
    val templateId: String?,
    val animationIn: AnimationIn,
    val animationInTime: Long,
    val animationOut: AnimationOut,
    val animationOutTime: Long,
    val devices: List<Device>?,
    val campaignId: String?,
    val typeSchedule: String?,
    val campaignCapping: CampaignCapping?
) {
    fun buildAnimationOptions() = AnimationOptions(
        animationIn = animationIn,
        animationInTime = animationInTime,
        animationOut = animationOut,
        animationOutTime = animationOutTime
    )

    /**
     * A currentTime of 0 skips the time check. For example, actualTime 500 fails at currentTime
     * 600 but passes at 0. The entry is still rejected when its id equals lastPausedClockID.
     */
    fun isValid(currentTime: Long, lastPausedClockID: String?): Boolean =
            (actualTime >= currentTime || currentTime == 0L) &&
                    (id != lastPausedClockID)
    fun isPauseAd(): Boolean = typeSchedule == "pauseAd"

}
