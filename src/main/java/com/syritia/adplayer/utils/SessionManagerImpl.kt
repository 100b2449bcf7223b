/*
 * Provides the player's session identity: a session id from SessionDataObject, an installation id
 * read lazily through persistent storage, and an advertising id loaded in the background.
 * Dependencies are resolved from di while the shared di lock is held. startSession pushes both ids
 * to the debug bridge and launches the advertising id lookup on the default coroutine context. It
 * then sends a SessionStart analytics event without waiting for that lookup, so gaid may still be
 * null when the event goes out.
 */
package com.syritia.adplayer.utils

import android.content.Context
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.SessionManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.concurrent.withLock

internal class SessionManagerImpl : SessionManager {

    private val TAG = SessionManager::class.simpleName.toString()

    private val contextProvider: ContextProvider by lock.lock.withLock { di.inject(ContextProvider::class) }
    private val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock {
        di.inject(CoroutineContextProvider::class)
    }
    /**
     * This scope is used only for the advertising id lookup, and nothing in this class cancels it.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)

    private val persistentStorageFactory: PersistentStorageFactory by lock.lock.withLock {
        di.inject(PersistentStorageFactory::class)
    }
    private val debugBridge: DebugBridge by lock.lock.withLock { di.inject(DebugBridge::class) }
    private val analytics: Analytics by lock.lock.withLock { di.inject(Analytics::class) }

    override val sessionId = SessionDataObject.sessionId

    /**
     * Computed on first access, which startSession triggers when it copies the id to the debug
     * bridge.
     */
    override val installationId by lazy {
        SessionDataObject.getInstallationId(
            contextProvider.context,
            persistentStorageFactory
        )
    }

    /**
     * Stays null until loadGaid finishes, and stays null if the lookup fails or ad tracking is
     * limited.
     */
    override var gaid: String? = null
        private set

    override var defaultPublisherId: com.syritia.adplayermp.PublisherId? = null

    override fun startSession() {
        debugBridge.installationId = installationId
        debugBridge.sessionId = SessionDataObject.sessionId
        coroutineScope.launch {
            loadGaid(contextProvider.context)
        }
        analytics.onAnalyticsEventSync(AnalyticsEvent.SessionStart(SessionDataObject.sessionId))
    }

    private fun loadGaid(context: Context) {

        // Every failure, including Play services being missing or needing repair, prints its stack
        // trace and gives null; the Throwable catch covers anything the specific cases miss.
        val advertInfo: AdvertisingIdClient.Info? = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (error: IOException) {
            error.printStackTrace()
            null
        } catch (error: GooglePlayServicesNotAvailableException) {
            error.printStackTrace()
            null
        } catch (error: GooglePlayServicesRepairableException) {
            error.printStackTrace()
            null
        } catch (error: Throwable) {
            error.printStackTrace()
            null
        }

        // When the limit-ad-tracking flag is set, the id is discarded even though the lookup
        // succeeded.
        gaid = if (advertInfo == null || advertInfo.isLimitAdTrackingEnabled) {
            null
        } else {
            advertInfo.id
        }
        log(TAG, "loadGaid: $gaid")
    }
}
