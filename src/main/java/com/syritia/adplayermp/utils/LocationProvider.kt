package com.syritia.adplayermp.utils

import com.syritia.adplayermp.di.DiProvidable

/**
 * The device's last known location, when the app may read it and the config asks for it.
 */
interface LocationProvider : DiProvidable {
    fun isLocationPermission(): Boolean

    fun getLastKnownSavedLocation(): SdkLocation?

    fun getLastKnownLiveLocation(): SdkLocation?

    fun loadLastKnownLocation()
}
