/*
 * Response holding one answer string, which may be null.
 */
package com.valnolio.inthegametv.data

data class FlexiViewResult(val answer: String?)
