package com.syritia.adplayermp.utils

@JvmInline
value class SessionId(val value: String) {
    override fun toString(): String = value
}

@JvmInline
value class Latitude(val value: Double)

@JvmInline
value class Longitude(val value: Double)
