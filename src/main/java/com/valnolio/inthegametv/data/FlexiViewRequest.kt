/*
 * Request body with a single answer field that defaults to "ok".
 */
package com.valnolio.inthegametv.data

data class FlexiViewRequest(
    val answer: String = "ok"
)
