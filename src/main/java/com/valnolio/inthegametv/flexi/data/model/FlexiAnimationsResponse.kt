/*
 * Holds animation settings from JSON, its "class" key read into classId, and maps them either to
 * FlexiAnimations or to FlexiObjectAnimations, which also carries fade flags and delays.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiAnimations
import com.valnolio.inthegametv.flexi.domain.model.FlexiObjectAnimations

/**
 * Flexi animations response
 */
data class FlexiAnimationsResponse(
    @SerializedName("class") val classId: String?,
    val animationIn: String?,
    val animationInTime: String?,
    val animationOut: String?,
    val animationOutTime: String?,
    val animationInFade: Boolean?,
    val animationOutFade: Boolean?,
    val animationInDelay: Long?,
    val animationOutDelay: Long?
) {
    companion object {
        /**
         * Copies only the class, animation names and times; fade flags and delays are dropped.
         */
        internal fun FlexiAnimationsResponse.toDomain(): FlexiAnimations =
            FlexiAnimations(
                classId = classId,
                animationIn = animationIn,
                animationInTime = animationInTime?.toLongOrNull(),
                animationOut = animationOut,
                animationOutTime = animationOutTime?.toLongOrNull(),
            )

        /**
         * A time that isn't a plain integer, e.g. "1.5" or "500ms", becomes null, as does a
         * missing one; delays pass through unchanged since they are already Long.
         */
        internal fun FlexiAnimationsResponse.toObjectDomain(): FlexiObjectAnimations = FlexiObjectAnimations(
            classId = classId,
            animationIn = animationIn,
            animationInTime = animationInTime?.toLongOrNull(),
            animationOut = animationOut,
            animationOutTime = animationOutTime?.toLongOrNull(),
            animationInFade = animationInFade,
            animationOutFade = animationOutFade,
            animationInDelay = animationInDelay,
            animationOutDelay = animationOutDelay
        )
    }
}
