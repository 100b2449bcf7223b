/*
 * Contract for views that react to a button action, given the initiator ID and activity type.
 */
package com.valnolio.inthegametv.interaction

import com.valnolio.inthegametv.data.ButtonAction
import com.valnolio.inthegametv.domain.model.ActivityType

interface ITGActionableView {
    fun handleButtonAction(
        initiatorId: String,
        activityType: ActivityType,
        buttonAction: ButtonAction
    )
}
