/*
 * Completes a script fetch once the player config has been parsed. It wraps the config and the
 * fetched HTML into TagData and reports TagReceived with the attempt's try number. It then
 * delivers one success result to each completion queued for these params, and finally removes the
 * request entry for these params.
 */
package com.syritia.adplayer.web

import com.syritia.adplayer.AdPlayerParameters
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.utils.copyOf
import com.syritia.adplayer.web.config.PlayerConfig
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.RetryOperation
import kotlin.concurrent.withLock

internal class FetchInformLambda(
    private val fetcher: ScriptFetcherImpl,
    private val params: AdPlayerParameters,
    private val html: String,
    private val retryOperation: RetryOperation
) : (PlayerConfig) -> Unit {

    override fun invoke(config: PlayerConfig) {
        log("ScriptFetcher", "PlayerConfigParser: success: $config")
        log("ScriptFetcher", "fetch: informing ${fetcher.requests[params]?.completions?.size} completions")
        log("ScriptFetcher", "fetch: fulfilled request for ${params.avTag}")
        // TagData pairs the parsed config with an HtmlProvider built from the config's scriptId,
        // the raw HTML and the same request params.
        val data = TagData(config, HtmlProvider(config.scriptId, html, params))
        fetcher.analytics.onAnalyticsEvent(AnalyticsEvent.TagReceived(params.avTag, params.publisher, retryOperation.tryNumber))
        // Copy the completions under the lock, call them outside it
        val callbacks = fetcher.requestsLock.withLock { fetcher.requests[params]?.completions?.copyOf() }
        callbacks?.forEach { it(PlayerResult.success(data)) }
        log("ScriptFetcher", "fetch: removing request for ${params.avTag}")
        fetcher.requestsLock.withLock { fetcher.requests.remove(params) }
    }
}
