/*
 * Pins both remaining times at zero and didAnswer at false, so the default isValid passes on its
 * first check, and invalidateSavedState returns the instance unchanged.
 */
package com.valnolio.inthegametv.itg.savingState

import android.os.Parcelable

interface ITGBaseSidebarSavedState : ITGInteractionSavedState, Parcelable {
    override val activityTimeLeftMillis get() = 0L
    override val feedbackTimeLeftMillis: Long? get() = 0L
    override val didAnswer: Boolean? get() = false

    override fun invalidateSavedState(
        requestedActivityTime: Long,
        requestedFeedbackTime: Long?,
        initiatedTime: Long,
        currentTime: Long
    ): ITGInteractionSavedState = this
}
