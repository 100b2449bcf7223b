/*
 * Moshi-mapped ICE server entry: its URLs plus optional credentials.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IceServer(
    val urls: List<String>,
    val username: String?,
    val password: String?,
)
