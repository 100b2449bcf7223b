/*
 * Immutable value pairing a stored answer string with its correct answer.
 */
package com.valnolio.inthegametv.domain.model

data class TriviaStoredAnswer(
    val answer: String,
    val correctAnswer: String
)
