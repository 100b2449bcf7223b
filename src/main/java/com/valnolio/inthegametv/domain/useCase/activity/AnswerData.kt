/*
 * Pairs a value of any type with a Long named ts.
 */
package com.valnolio.inthegametv.domain.useCase.activity

data class AnswerData<T>(val ts: Long, val item: T)
