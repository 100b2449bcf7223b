/*
 * Interface for values kept across process starts: strings by key, where putString accepts null,
 * and a saved SdkLocation.
 */
package com.syritia.adplayermp.storage

import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.utils.SdkLocation

/**
 * Values the SDK keeps across process starts.
 */
interface PersistentStorage : DiProvidable {
    fun getString(key: String): String?

    fun putString(key: String, value: String?)

    fun getSdkLocation(): SdkLocation?

    fun putSdkLocation(location: SdkLocation)
}
