/*
 * Lists reasons an interaction can close. fromConstants turns four flags into one reason in
 * priority order: opened pop-up, button, timeout, then new sequence, falling back to ANOTHER when
 * all four are false.
 */
package com.valnolio.inthegametv.domain.model

enum class CloseInitiator() {
    TIME_OUT,
    FEEDBACK_TIME_OUT,
    NEW_SEQUENCE,
    USER,
    USER_ANSWERED,
    SWITCH_ACTIVITY,
    ANOTHER,
    REDRAW,
    INTERACTION_REQUESTED,
    POP_UP_REQUESTED,
    ACTION_REQUESTED,
    FLEXI_ERROR,
    ;

    companion object {
        fun fromConstants(
            popUpOpened: Boolean,
            fromButton: Boolean,
            closedByTimeOut: Boolean,
            closedBySequence: Boolean,
        ): CloseInitiator {
            return when {
                popUpOpened -> ACTION_REQUESTED
                fromButton -> USER
                closedByTimeOut -> TIME_OUT
                closedBySequence -> NEW_SEQUENCE
                else -> ANOTHER
            }
        }
    }
}
