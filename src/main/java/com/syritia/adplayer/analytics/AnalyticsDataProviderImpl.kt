/*
 * Registers, under the shared lock, a singleton that gathers session, app and device details into
 * one map. The session manager and the device resolver are fetched from the container on first
 * use. Each getData call reads their current values.
 */
package com.syritia.adplayer.analytics

import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.utils.DeviceInformationResolver
import com.syritia.adplayermp.utils.SessionManager

internal fun initAnalyticsDataProvider() {
    lock.lock { di.registerSingleton(AnalyticsDataProvider::class, null) { AnalyticsDataProviderImpl() } }
}

/**
 * The app's, device's and session's details, read when asked for.
 */
private class AnalyticsDataProviderImpl : AnalyticsDataProvider {
    /**
     * Looked up lazily, so the container only needs these when getData first runs, not when the
     * singleton is built.
     */
    private val device by lazy { lock.lock { di.get(DeviceInformationResolver::class) } }
    private val sessionManager by lazy { lock.lock { di.get(SessionManager::class) } }

    /**
     * Null values are dropped, so only known keys appear and the !! after that filter cannot fail.
     */
    override fun getData(): Map<String, Any> = mapOf<String, Any?>(
        "sessionId" to sessionManager.sessionId.value,
        "installationId" to sessionManager.installationId.value,
        "bundleId" to device.bundleId,
        "appName" to device.appName,
        "appVersion" to device.appVersionName,
        "sdkVersion" to device.sdkVersionFullName,
        "sdkVersionCode" to device.sdkVersionCode,
        "playerApiVersion" to device.playerApiVersion,
        "platform" to device.sdkPlatform,
        "osApiLevel" to device.osApiLevel,
        "manufacturer" to device.manufacturer,
        "model" to device.model,
        "locale" to device.locale,
        "connectionType" to device.connectionType,
    ).filterValues { it != null }.mapValues { it.value!! }
}
