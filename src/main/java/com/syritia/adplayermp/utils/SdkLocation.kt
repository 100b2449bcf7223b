package com.syritia.adplayermp.utils

/**
 * The constructor is private, so values can only be built inside this class.
 */
data class SdkLocation private constructor(
    val latitude : Latitude,
    val longitude: Longitude,
    val accuracyMeters : Float,
    val provider : String,
    val ageMilli : Long
)
