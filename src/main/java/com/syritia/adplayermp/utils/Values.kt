/*
 * Inline wrappers that give ids and coordinates distinct types, so a Latitude can't be passed
 * where a Longitude is expected.
 */
package com.syritia.adplayermp.utils

@JvmInline
value class SessionId(val value: String) {
    override fun toString(): String = value
}

@JvmInline
value class InstallationId(val value: String) {
    override fun toString(): String = value
}

@JvmInline
value class Latitude(val value: Double) {
    override fun toString(): String = value.toString()
}

@JvmInline
value class Longitude(val value: Double) {
    override fun toString(): String = value.toString()
}
