/*
 * Gives the SDK a key-value store in one private SharedPreferences file. init registers the
 * factory, while initPersistentStorage calls the factory object directly to register the storage
 * itself as a DI singleton. Strings are written with apply, and the location is kept as one JSON
 * string under its own key.
 */
package com.syritia.adplayer.storage

import android.content.Context
import android.content.SharedPreferences
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.storage.PersistentStorage
import com.syritia.adplayermp.utils.Latitude
import com.syritia.adplayermp.utils.Longitude
import com.syritia.adplayermp.utils.SdkLocation
import org.json.JSONObject

/**
 * Opens the SDK's storage; usable before the DI container is set up.
 */
interface PersistentStorageFactory : DiProvidable {
    fun getDefaultStorage(context: Context): PersistentStorage

    companion object {
        fun init() {
            lock.lock { di.registerSingleton(PersistentStorageFactory::class, null) { PersistentStorageFactoryObject } }
        }
    }
}

object PersistentStorageFactoryObject : PersistentStorageFactory {
    /**
     * Every storage made here uses this file name, so they all share the same preferences.
     */
    private const val DEFAULT_STORAGE = "com.syritia.adplayer"

    override fun getDefaultStorage(context: Context): PersistentStorage =
        SharedPreferencesStorage(context.getSharedPreferences(DEFAULT_STORAGE, Context.MODE_PRIVATE))
}

/**
 * Registers under the DI lock, with this context as the one the storage is opened with.
 */
fun Context.initPersistentStorage() {
    lock.lock {
        di.registerSingleton(PersistentStorage::class, null) { PersistentStorageFactoryObject.getDefaultStorage(this) }
    }
}

private class SharedPreferencesStorage(private val preferences: SharedPreferences) : PersistentStorage {
    override fun getString(key: String): String? = preferences.getString(key, null)

    override fun putString(key: String, value: String?) {
        // apply writes to disk in the background, while a read right after sees the new value; a
        // null value removes the key.
        preferences.edit().putString(key, value).apply()
    }

    override fun getSdkLocation(): SdkLocation? = getString(KEY_LOCATION)?.let {
        // A missing field or bad JSON gives null rather than an exception, the same as having no
        // stored location.
        runCatching {
            val json = JSONObject(it)
            SdkLocation(
                Latitude(json.getDouble("latitude")),
                Longitude(json.getDouble("longitude")),
                json.getDouble("accuracyMeters").toFloat(),
                json.getString("provider"),
                json.getLong("ageMilli")
            )
        }.getOrNull()
    }

    override fun putSdkLocation(location: SdkLocation) {
        // accuracyMeters is written as a double and read back as a float, e.g. 12.5 both ways.
        putString(KEY_LOCATION, JSONObject()
            .put("latitude", location.latitude.value)
            .put("longitude", location.longitude.value)
            .put("accuracyMeters", location.accuracyMeters.toDouble())
            .put("provider", location.provider)
            .put("ageMilli", location.ageMilli)
            .toString())
    }

    private companion object {
        const val KEY_LOCATION = "sdkLocation"
    }
}
