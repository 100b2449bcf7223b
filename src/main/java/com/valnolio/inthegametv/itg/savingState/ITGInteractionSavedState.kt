/*
 * Declares a parcelable interaction state made of remaining activity time, remaining feedback time
 * and an answer flag. isValid decides which combinations of these three values count as usable.
 */
package com.valnolio.inthegametv.itg.savingState

import android.os.Parcelable

interface ITGInteractionSavedState : Parcelable {
    val activityTimeLeftMillis: Long
    val feedbackTimeLeftMillis: Long?
    val didAnswer: Boolean?

    fun invalidateSavedState(requestedActivityTime: Long, requestedFeedbackTime: Long?, initiatedTime: Long, currentTime: Long): ITGInteractionSavedState

    fun isValid(): Boolean {
        // Valid when unanswered with both times at zero, or answered with feedback time left (null
        // counts as 0), or unanswered or unknown with activity time left.
        if (didAnswer == false &&
            activityTimeLeftMillis == 0L &&
            feedbackTimeLeftMillis == 0L) {
            return true
        }

        if (didAnswer == true && (feedbackTimeLeftMillis ?: 0) > 0L) {
            return true
        }

        if ((didAnswer == null || didAnswer == false) && activityTimeLeftMillis > 0L) {
            return true
        }

        return false
    }
}
