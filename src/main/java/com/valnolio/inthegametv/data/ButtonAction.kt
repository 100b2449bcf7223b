/*
 * Models what a button press should do and builds it from raw button fields.
 * parseButtonActionIfAny finds the ButtonActionType whose string equals actionTypeValue and builds
 * the matching subtype from only the arguments that subtype needs, ignoring the rest.
 */
package com.valnolio.inthegametv.data

import com.valnolio.inthegametv.domain.model.CustomActivity
import com.valnolio.inthegametv.domain.model.InteractionMetadata

sealed class ButtonAction {
    data class ControlPlayback(val timestamp: Long) : ButtonAction()
    data class RepeatPreviousQuestion(val currentClockSequenceId: String?) : ButtonAction()
    data class CustomUrl(val customUrl: String) : ButtonAction()
    data class OpenActivity(val id: String, val type: String, val activityTime: Long,
                            val feedbackTime: Long?, val interactionMetadata: InteractionMetadata?) : ButtonAction()

    data class CustomMessage(val message: String) : ButtonAction()

    companion object {
        fun parseButtonActionIfAny(
            actionTypeValue: String?,
            jumpToTime: String?,
            customUrl: String,
            customMessage: String,
            customActivity: CustomActivity?,
            activityTime: Long,
            feedbackTime: Long?,
            interactionMetadata: InteractionMetadata?,
            currentClockSequenceId: String?
        ): ButtonAction? {
            // The match is exact and case-sensitive, so a null or unknown value leaves actionType
            // null and the call returns null.
            val actionType =
                ButtonActionType.values().firstOrNull { it.actionType == actionTypeValue }
            return when (actionType) {
                ButtonActionType.JUMP_TO -> {
                    // A jumpToTime that is null or not a whole number becomes 0, so "1500" gives
                    // ControlPlayback(1500) and "1.5s" gives ControlPlayback(0).
                    ControlPlayback(jumpToTime?.toLongOrNull() ?: 0)
                }
                ButtonActionType.REPEAT_PREVIOUS_QUESTION -> {
                    RepeatPreviousQuestion(currentClockSequenceId)
                }
                ButtonActionType.CUSTOM_URL -> {
                    CustomUrl(customUrl)
                }
                ButtonActionType.CUSTOM_MESSAGE -> {
                    CustomMessage(customMessage)
                }
                ButtonActionType.CUSTOM_ACTIVITY -> {
                    // A null customActivity still yields an OpenActivity, with empty id and type.
                    val id = customActivity?.id ?: ""
                    val type: String = customActivity?.type ?: ""
                    OpenActivity(id, type, activityTime, feedbackTime, interactionMetadata)
                }
                else -> {
                    null
                }
            }
        }
    }
}
