/*
 * Supplies the device location for the SDK. It returns either the last fix saved in persistent
 * storage or a fresh last-known fix read from the platform LocationManager. Dependencies are
 * requested from the shared DI container under its lock when an instance is built, but each Lazy
 * is resolved only on first use through the private getters. A live read first needs SDK config,
 * taken from a registered SdkConfigProvider or else from stored config. It then checks permission
 * and the reportLocation flag, picks between the GPS and network fixes, drops a stale fix, and
 * saves the result before returning it.
 */
package com.syritia.adplayer.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

import androidx.core.content.ContextCompat

import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock as diLock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.storage.PersistentStorage
import com.syritia.adplayermp.utils.LocationProvider
import com.syritia.adplayermp.utils.SdkLocation

import java.util.concurrent.locks.Lock

import kotlin.concurrent.withLock

internal class LocationProviderImpl: LocationProvider {
    private val TAG = LocationProvider::class.simpleName.toString()
    /**
     * The lock guards only the inject call. The Lazy it returns is resolved later, outside the
     * lock, when the getter below first reads value.
     */
    private val contextProviderLazy: Lazy<ContextProvider> =
        (diLock.lock as Lock).withLock { di.inject(ContextProvider::class) }
    private val persistentStorageFactoryLazy: Lazy<PersistentStorageFactory> =
        (diLock.lock as Lock).withLock { di.inject(PersistentStorageFactory::class) }
    private val persistentStorageLazy: Lazy<PersistentStorage> =
        (diLock.lock as Lock).withLock { di.inject(PersistentStorage::class) }
    /**
     * Built on first access from the injected context, so ContextProvider must be resolvable
     * before any live location read.
     */
    private val locationManagerLazy: Lazy<LocationManager> = lazy {
        contextProvider.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }
    private val contextProvider: ContextProvider
        get() = contextProviderLazy.value
    private val persistentStorageFactory: PersistentStorageFactory
        get() = persistentStorageFactoryLazy.value
    private val persistentStorage: PersistentStorage
        get() = persistentStorageLazy.value
    private val locationManager: LocationManager
        get() = locationManagerLazy.value

    /**
     * True when either fine or coarse location is granted, so coarse alone is enough to read a
     * fix.
     */
    override fun isLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            contextProvider.context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    contextProvider.context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Reads storage only and makes no permission or config check.
     */
    override fun getLastKnownSavedLocation(): SdkLocation? = persistentStorage.getSdkLocation()

    override fun getLastKnownLiveLocation(): SdkLocation? {
        log(TAG, "requesting last known location")

        return try {
            // Lookup errors inside the lock become null, so the code falls back to stored config
            // instead of failing.
            val providable: DiProvidable? = (diLock.lock as Lock).withLock {
                try {
                    di.getOrNull(SdkConfigProvider::class, null)
                } catch (t: Throwable) {
                    null
                }
            }

            // When the provider's config holds no value, the stored config is loaded. A registered
            // object of another type makes the cast throw, and the outer catch turns that into
            // null.
            val sdkConfig: SdkConfig = (providable as SdkConfigProvider?)?.config?.value
                ?: StoredSdkConfigProviderObject.getStoredConfig(
                    persistentStorageFactory,
                    contextProvider.context)

            // This return leaves the whole function with null and saves nothing. The same path
            // runs when permission is granted but the config disables location reporting.
            if (!isLocationPermission() || !sdkConfig.reportLocation) {
                log(TAG, "no permission")
                return null
            }

            val locationGps: Location? = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            val locationNet: Location? = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

            // When both fixes exist, the one with the strictly smaller accuracy value is chosen
            // and ties go to network. GPS 20 against network 30 picks GPS.
            var result: Location? = when {
                // When only one fix is present, that fix is used; when neither is present, result
                // is null.
                locationGps == null -> locationNet
                locationNet == null -> locationGps
                locationGps.accuracy < locationNet.accuracy -> locationGps
                else -> locationNet
            }

            // Age is the current wall-clock time minus the fix time. With an expiry of 60000 ms, a
            // fix taken 90000 ms ago is dropped.
            if (result != null && System.currentTimeMillis() - result.time > sdkConfig.locationExpirationTimeMilli) {
                result = null
            }

            log(TAG, "returning location ${result?.getLongDescription()}")
            // Only a fresh, non-null fix overwrites the saved location. A stale or missing fix
            // leaves the previous saved value in place.
            result?.let { persistentStorage.putSdkLocation(it.getAsSdkLocation()) }

            result?.getAsSdkLocation()
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Runs a live read, which already saves any fix it finds, and then stores the returned value
     * again.
     */
    override fun loadLastKnownLocation() {
        getLastKnownLiveLocation()?.let(persistentStorage::putSdkLocation)
    }
}
