/*
 * Lists the action type strings that parseButtonActionIfAny compares against actionTypeValue.
 */
package com.valnolio.inthegametv.data

enum class ButtonActionType(val actionType: String) {
    JUMP_TO("jumpTo"),
    REPEAT_PREVIOUS_QUESTION("repeatPreviousQuestion"),
    CUSTOM_URL("customUrl"),
    CUSTOM_ACTIVITY("activity"),
    CUSTOM_MESSAGE("customMessage")
}
