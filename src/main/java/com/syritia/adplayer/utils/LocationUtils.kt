/*
 * Registers the SDK's LocationProvider and converts Android locations for the core and for logs.
 */
package com.syritia.adplayer.utils

import android.location.Location
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.utils.Latitude
import com.syritia.adplayermp.utils.LocationProvider
import com.syritia.adplayermp.utils.Longitude
import com.syritia.adplayermp.utils.SdkLocation

internal fun initLocationProvider() {
    lock.lock { di.registerSingleton(LocationProvider::class, null) { LocationProviderImpl() } }
}

/**
 * The last field is the fix's age in ms: a fix stamped 1000 ms before now gives 1000; a null
 * provider becomes empty.
 */
internal fun Location.getAsSdkLocation(): SdkLocation = SdkLocation(
    Latitude(latitude),
    Longitude(longitude),
    accuracy,
    provider ?: "",
    System.currentTimeMillis() - time
)

internal fun Location.getLongDescription(): String =
    "$provider($latitude, $longitude, accuracy $accuracy m, time $time)"
