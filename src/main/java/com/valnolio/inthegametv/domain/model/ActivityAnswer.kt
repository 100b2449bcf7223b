/*
 * Pairs a given answer with its correct answer, which may be absent.
 */
package com.valnolio.inthegametv.domain.model

data class ActivityAnswer(val answer: String, val correctAnswer: String? = null)
