/*
 * Holds a clock entry as parsed, with many nullable fields, and converts it to the domain Clock.
 * The conversion fills gaps with defaults: empty ids, oncePerUser false, 150 for either animation
 * time, and each type's default animation when the name gives no match.
 */
package com.valnolio.inthegametv.data

import com.valnolio.inthegametv.domain.model.CampaignCapping
import com.valnolio.inthegametv.domain.model.Device
import com.valnolio.inthegametv.interaction.common.AnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationOut

data class Clock(
    val id: String?,
    val clockId: String?,
    val module: String,
    val time: Long,
    val timeToStay: Long,
    val isPause: Boolean,
    val closePostInteraction: Boolean,
    val oncePerUser: Boolean?,
    val feedbackTime: Long?,
    val conditional: Conditional?,
    val templateId: String?,
    val animationIn: String?,
    val animationInTime: Long?,
    val animationOut: String?,
    val animationOutTime: Long?,
    val devices: List<String>?,
    val campaignId: String?,
    val typeSchedule: String?,
    val campaignCapping: CampaignCapping?,
) {

    companion object {

        /**
         * The raw time becomes effectiveTime. Animation names go through asAnimationIn or
         * asAnimationOut, and defaultAnimation is used whenever that returns null. For example, a
         * null animationInTime becomes 150L. Devices are turned into domain values by
         * Device.toDevices.
         */
        fun Clock.toDomain() = com.valnolio.inthegametv.domain.model.Clock(
            id = id ?: "",
            clockId = clockId ?: "",
            module = module,
            effectiveTime = time,
            timeToStay = timeToStay,
            isPause = isPause,
            closePostInteraction = closePostInteraction,
            oncePerUser = oncePerUser ?: false,
            feedbackTime = feedbackTime,
            conditional = conditional,
            templateId = templateId,
            animationIn = AnimationIn.asAnimationIn(animationIn) ?: AnimationIn.defaultAnimation,
            animationInTime = animationInTime ?: 150L,
            animationOut = AnimationOut.asAnimationOut(animationOut) ?: AnimationOut.defaultAnimation,
            animationOutTime = animationOutTime ?: 150L,
            devices = Device.toDevices(devices),
            campaignId = campaignId,
            typeSchedule = typeSchedule,
            campaignCapping = campaignCapping
        )

        /**
         * A null list maps to an empty list, not null, so callers can iterate without a check; the
         * elements are converted one by one in their order.
         */
        fun List<Clock>?.toDomain(): List<com.valnolio.inthegametv.domain.model.Clock> =
            this?.map { it.toDomain() } ?: emptyList()
    }
}
