package com.valnolio.inthegametv.interaction

/**
 * Whether an interaction takes an answer. Interactions without answers report NON_ANSWERABLE.
 */
enum class AnswerState {
    NON_ANSWERABLE
}
