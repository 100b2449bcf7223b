package com.syritia.adplayermp.utils

/**
 * The constructor is internal: values are built inside the SDK only.
 */
data class SdkLocation internal constructor(
    val latitude : Latitude,
    val longitude: Longitude,
    val accuracyMeters : Float,
    val provider : String,
    val ageMilli : Long
)
