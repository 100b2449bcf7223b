package com.npaw.core.params

import com.npaw.core.consumers.persistance.CoreSharedPreferences
import com.npaw.core.options.CoreOptions
import com.npaw.shared.core.NpawCore

/**
 * The core's params: read from the options each time, the device id from the preferences when
 * the options give none.
 */
class CoreParams(
    private val coreOptions: CoreOptions,
    private val coreSharedPreferences: CoreSharedPreferences
) : NpawCore.Params {
    val isEnabled: Boolean
        get() = coreOptions.enabled

    override val deviceId: String
        get() = coreOptions.deviceId?.takeIf { it.isNotBlank() } ?: coreSharedPreferences.deviceUUID
}
