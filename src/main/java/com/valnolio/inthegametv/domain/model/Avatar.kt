/*
 * Describes one avatar: thumbnail and itemOrder are required, name and shortcut optional.
 */
package com.valnolio.inthegametv.domain.model

data class Avatar(
    val name : String?,
    val shortcut: String?,
    val thumbnail : String,
    val itemOrder : Int
)
