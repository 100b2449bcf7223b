package com.npaw.core.consumers.persistance

import android.content.Context
import java.util.UUID

/**
 * What the core keeps between runs: the generated device id.
 */
class CoreSharedPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("npaw_core", Context.MODE_PRIVATE)

    /** The device id made on first use and kept afterwards. */
    val deviceUUID: String
        @Synchronized get() = preferences.getString(KEY_DEVICE_UUID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_DEVICE_UUID, it).apply() }

    private companion object {
        const val KEY_DEVICE_UUID = "deviceUUID"
    }
}
