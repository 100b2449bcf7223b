package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.data.model.FlexiAnalyticsResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiAnimationsResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiBackgroundResponse.Companion.toLaunchDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiMobileResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiVideoRectResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.domain.model.FlexiLaunch

/**
 * The JSON key is "closable" while the property is closeable, so changing the annotation would
 * leave the flag unparsed and it would silently default to true.
 */
data class FlexiLaunchResponse(
    @SerializedName("class")
    val classId: String?,
    val overlapVideoRect: Boolean?,
    val videoRect: FlexiVideoRectResponse?,
    val background: FlexiBackgroundResponse?,
    val sound: String?,
    val analytics: FlexiAnalyticsResponse?,
    val animations: FlexiAnimationsResponse?,
    @SerializedName("object-fit")
    val objectFit: Boolean?,
    @SerializedName("closable")
    val closeable: Boolean?,
    val waitOnReady: Long?,
    val duration: String?,
    val mobile: FlexiMobileResponse?,
    @SerializedName("interactionId")
    val interactionId: String?,
    val type: String?,
    @SerializedName("feedbackTimeSeconds")
    val feedbackTimeSeconds: Int?
) {
    companion object {
        fun FlexiLaunchResponse.toDomain(): FlexiLaunch = FlexiLaunch(
            classId = this.classId,
            overlapVideoRect = this.overlapVideoRect ?: true,
            videoRect = this.videoRect?.let { FlexiVideoRectResponse.toDomain(it) },
            background = this.background?.run { toLaunchDomain() },
            sound = this.sound,
            analytics = this.analytics?.run { toDomain() },
            animations = this.animations?.run { toDomain() },
            objectFit = this.objectFit,
            closeable = this.closeable ?: true,
            duration = this.duration,
            waitOnReady = this.waitOnReady,
            mobile = this.mobile?.run { toDomain() },
            type = this.type,
            interactionId = this.interactionId,
            feedbackTimeSeconds = this.feedbackTimeSeconds
        )
    }
}
