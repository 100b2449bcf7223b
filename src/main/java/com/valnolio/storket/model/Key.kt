/*
 * Key object inside meta; only id fills the URL's key placeholder.
 */
package com.valnolio.storket.model

data class Key(
    val expireAt: Double,
    val id: String
)
