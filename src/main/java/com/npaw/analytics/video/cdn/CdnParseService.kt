package com.npaw.analytics.video.cdn

import com.npaw.analytics.video.VideoAdapter
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.util.extensions.await
import com.npaw.shared.extensions.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Finds what the view really plays: the first media of the resource's manifest
 * ([manifestEnabled]) and the host that serves it ([cdnEnabled]). Both are off unless set.
 */
class CdnParseService(
    private val videoAdapter: VideoAdapter,
    private val analyticsOptions: AnalyticsOptions,
    private val httpClient: OkHttpClient
) {
    @Volatile var manifestEnabled = false
    @Volatile var cdnEnabled = false

    val isEnabled: Boolean
        get() = manifestEnabled || cdnEnabled

    @Volatile var isDone = false
        private set

    @Volatile var initialResource: String? = null
    @Volatile var parsedResource: String? = null
        private set
    @Volatile var nodeHost: String? = null
        private set

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile private var running = false

    /** The resource to look at next: the parsed one once known, else the player's. */
    fun getNextResource(): String? = parsedResource ?: videoAdapter.playerAdapter.resource

    val nextResource: String?
        @JvmName("nextResourceValue") get() = getNextResource()

    fun execute() {
        if (isDone || running) return
        running = true
        scope.launch {
            try {
                initialResourceStep()
            } catch (e: Exception) {
                Log.core.warn("CDN parse of ${initialResource} failed: ${e.message}")
            } finally {
                isDone = true
                running = false
            }
        }
    }

    /** Reads the manifest at [resource]: its first media becomes the parsed resource. */
    suspend fun getManifest(resource: String) {
        val url = resource.toHttpUrlOrNull() ?: return
        val body = httpClient.newCall(Request.Builder().url(url).get().build()).await().use { it.body?.string() } ?: return
        val media = body.lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() && !it.startsWith("#") }
        parsedResource = media?.let { url.resolve(it)?.toString() } ?: resource
        if (cdnEnabled) parseCdn(parsedResource ?: resource)
    }

    /** Finds the host that serves [resource], after redirects. */
    suspend fun parseCdn(resource: String) {
        val url = resource.toHttpUrlOrNull() ?: return
        nodeHost = httpClient.newCall(Request.Builder().url(url).head().build()).await().use { it.request.url.host }
    }
}
