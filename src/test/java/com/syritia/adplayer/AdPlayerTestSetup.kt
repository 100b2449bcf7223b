package com.syritia.adplayer

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsProvider
import com.syritia.adplayer.analytics.initAnalyticsDataProvider
import com.syritia.adplayer.config.initSdkConfigProvider
import com.syritia.adplayer.debug.initDebugBridge
import com.syritia.adplayer.network.initNetworkManager
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayer.storage.initPersistentStorage
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.utils.initDeviceInformationResolver
import com.syritia.adplayer.utils.initLocationProvider
import com.syritia.adplayer.utils.initSessionManager
import com.syritia.adplayermp.di.DependencyInjection
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkManager
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.standin.AdServerStandIn

/**
 * Sets up the SDK's dependencies in the order AdPlayer.initDependencies does, against the
 * stand-in server.
 */
internal fun initSdkDependencies(server: AdServerStandIn, providers: List<AnalyticsProvider> = emptyList()): Context {
    System.setProperty("com.syritia.adplayer.configUrl", server.configUrl())
    val context = RuntimeEnvironment.getApplication()
    DependencyInjection.init()
    lock.lock {
        di.registerSingleton(ContextProvider::class, null) { context.contextProvider() }
        di.registerSingleton(CoroutineContextProvider::class, null) { coroutineContextProvider() }
    }
    PersistentStorageFactory.init()
    context.initPersistentStorage()
    initDeviceInformationResolver()
    initNetworkManager()
    NetworkProvider.init()
    initLocationProvider()
    initDebugBridge()
    initSdkConfigProvider()
    initAnalyticsDataProvider()
    Analytics.init(providers)
    initSessionManager()
    lock.lock { di.get(NetworkManager::class) }.start()
    return context
}
