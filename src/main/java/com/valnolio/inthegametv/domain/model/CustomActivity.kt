package com.valnolio.inthegametv.domain.model

/**
 * The activity a button opens: its id and its type ("flexi", "sequence", ...).
 */
data class CustomActivity(
    val id: String,
    val type: String,
)
