/*
 * Downloads tags and shares each download among callers asking with equal parameters. fetch
 * records the callback under requestsLock, and only the first caller for a key launches a retrying
 * operation on the given scope; FetchSuccessHandler parses the config, and FetchFailureHandler
 * consults the RetryOperation. complete removes the key and runs every callback collected for it,
 * so a later fetch with the same parameters starts a fresh download.
 */
package com.syritia.adplayer.web

import android.net.Uri
import com.syritia.adplayer.AdPlayerParameters
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.web.config.PlayerConfig
import com.syritia.adplayer.web.config.PlayerConfigParser
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkError
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.RetryOperation
import com.syritia.adplayermp.utils.RetryStrategy
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A downloaded tag: its player config and the page its web player runs.
 */
internal data class TagData(val playerConfig: PlayerConfig, val script: HtmlProvider)

/**
 * Downloads tags: {"config": {player config}, "script": "the player's HTML and script"}. Requests
 * for the same parameters share one download.
 */
internal class ScriptFetcherImpl(private val scope: CoroutineScope) {
    internal class Request(val completions: MutableList<(PlayerResult<TagData, NetworkError>) -> Unit>)

    /**
     * Lazy, so the DI container is asked only on first use, not when the fetcher is built.
     */
    val analytics: Analytics by lazy { lock.lock { di.get(Analytics::class) } }
    val networkProvider: NetworkProvider by lazy { lock.lock { di.get(NetworkProvider::class) } }
    val sdkConfigProvider: SdkConfigProvider by lazy { lock.lock { di.get(SdkConfigProvider::class) } }

    val requests = mutableMapOf<AdPlayerParameters, Request>()
    val requestsLock = ReentrantLock()

    fun fetch(params: AdPlayerParameters, completion: (PlayerResult<TagData, NetworkError>) -> Unit) {
        // Checked and updated in one locked step: a second caller for the same parameters only
        // joins the callback list and returns before any request is made.
        val isNew = requestsLock.withLock {
            val request = requests[params]
            request?.completions?.add(completion)
            if (request == null) requests[params] = Request(mutableListOf(completion))
            request == null
        }
        if (!isNew) return
        // The query adds tag and publisher to the stored script URL, e.g. tag=abc&publisher=xyz.
        val uri = Uri.parse(StoredSdkConfigProviderObject.tagScriptUrl).buildUpon()
            .appendQueryParameter("tag", params.avTag)
            .appendQueryParameter("publisher", params.publisher)
            .build()
        log("ScriptFetcher", "fetch: $uri")
        val config = sdkConfigProvider.config.value
        val fetcher = this
        scope.launch {
            // Retry count and base delay come from the SDK config as read when the download
            // starts.
            RetryOperation(config.playerScriptDownloadRetries, config.playerScriptDownloadRetryBaseMilli, RetryStrategy.EXPONENTIAL, true) {
                FetchRetryLambda(fetcher, params, uri, scope)(this)
            }.startImpl(0L)
        }
    }

    /** Hands the result to every caller waiting on [params] and drops the request. */
    fun complete(params: AdPlayerParameters, result: PlayerResult<TagData, NetworkError>) {
        // The list is copied and the entry removed under the lock, and the callbacks run outside
        // it, so one that calls fetch again starts a new download.
        val callbacks = requestsLock.withLock { requests.remove(params)?.completions?.toList() }
        callbacks?.forEach { it(result) }
    }
}

/**
 * Reads a downloaded tag and hands it on through [FetchInformLambda].
 */
internal class FetchSuccessHandler(
    private val fetcher: ScriptFetcherImpl,
    private val params: AdPlayerParameters,
    private val operation: RetryOperation,
) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        // A config that fails to parse ends the request at once with a serialization error; no
        // retry is made.
        val config = try {
            PlayerConfigParser.parse(json.getJSONObject("config"), fetcher.sdkConfigProvider.config.value)
        } catch (t: Throwable) {
            fetcher.complete(params, PlayerResult.failure(NetworkError.SerializationError(t)))
            return
        }
        // A missing script key is passed on as an empty string.
        FetchInformLambda(fetcher, params, json.optString("script", ""), operation)(config)
    }
}

/**
 * Schedules the next try of a failed download; after the last one, the waiting callers get the
 * error.
 */
internal class FetchFailureHandler(
    private val operation: RetryOperation,
    private val scope: CoroutineScope,
    private val fetcher: ScriptFetcherImpl,
    private val params: AdPlayerParameters,
) : (NetworkError) -> Unit {
    override fun invoke(error: NetworkError) {
        log("ScriptFetcher", "fetch of ${params.avTag} failed: $error")
        // When operationFailed returns false, every waiting caller gets this error and the request
        // is dropped.
        if (!operation.operationFailed(scope)) {
            fetcher.complete(params, PlayerResult.failure(error))
        }
    }
}
