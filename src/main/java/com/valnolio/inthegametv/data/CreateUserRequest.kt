/*
 * Request body for creating a user: only accountId is required, and language defaults to EN.
 */
package com.valnolio.inthegametv.data

data class CreateUserRequest(
    val accountId: String,
    val name: String?,
    val email: String?,
    val thumbnail: String?,
    val role: String?,
    val language: String = "EN",
    val foreignId: String? = null
)
