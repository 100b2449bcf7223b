/*
 * Resolves the params of a video view by name. It hands itself to a lazily built repository as the
 * ParamsProviders, and the repository reads the listed providers. The getters marked with @Param
 * read the player adapter, the ad adapter, the core analytics and the CDN parse service at the
 * moment they are called, so every value reflects the state at request time. Durations are the
 * delta times of the adapters' chronos, read with false as the argument.
 */
package com.npaw.analytics.video.params

import com.npaw.NpawPlugin
import com.npaw.analytics.session.SessionParams
import com.npaw.analytics.video.VideoAdapter
import com.npaw.analytics.video.VideoOptions
import com.npaw.analytics.video.cdn.CdnParseService
import com.npaw.core.BuildInfo
import com.npaw.core.CoreAnalytics
import com.npaw.core.util.NPAWUtil
import com.npaw.core.util.StringUtil
import com.npaw.shared.core.params.Param
import com.npaw.shared.core.params.repository.ParamsProviders
import com.npaw.shared.core.params.repository.ParamsRepositoryImpl
import com.npaw.shared.extensions.Log

/**
 * The params of a video view: those of the [VideoAdapter], the getters here (from its player and
 * ad adapters) and the app's [SessionParams].
 */
class VideoGettersMixin(
    private val coreAnalytics: CoreAnalytics,
    private val npawPlugin: NpawPlugin,
    private val options: VideoOptions,
    private val videoAdapter: VideoAdapter,
    private val cdnParseService: CdnParseService,
    private val sessionParams: SessionParams
) : ParamsProviders {

    /**
     * The sources the repository reads, in this order: the video adapter, then this object, then
     * the session params. The list is rebuilt on each access.
     */
    override val providers: List<Any> get() = listOf(videoAdapter, this, sessionParams)

    /**
     * The repository is created on the first getParams or getParam call, after every constructor
     * property is set, because it is given this object.
     */
    private val repository by lazy { ParamsRepositoryImpl(this, Log.core, StringUtil) }

    /**
     * Both arguments go to the repository unchanged. When extraParams is not given, it is an empty
     * map.
     */
    fun getParams(names: List<String>, extraParams: Map<String, String> = emptyMap()): Map<String, String> =
        repository.getParams(names, extraParams)

    fun getParam(param: String): Any? = repository.getParam(param)

    /**
     * This getter reads through videoAdapter on every call, so it follows whichever player adapter
     * is current, not one captured at construction.
     */
    private val player get() = videoAdapter.playerAdapter
    /**
     * Like player, this reads videoAdapter's current ad adapter each time.
     */
    private val ads get() = videoAdapter.adAdapter

    @Param(key = "pluginVersion") fun getPluginVersion() = BuildInfo.VERSION
    @Param(key = "playerVersion") fun getPlayerVersion(): String? = player.playerVersion
    @Param(key = "deviceUUID") fun getDeviceUUID(): String = coreAnalytics.coreParams.deviceId
    @Param(key = "triggeredEvents") fun getTriggeredEvents(): String? = NPAWUtil.getTriggeredEventTrace(0)

    // content
    @Param(key = "title") fun getTitle(): String? = player.title
    /**
     * The resource recorded by the CDN parse service wins over the player's. For example, if
     * initialResource is "a" and the player now reports "b", this returns "a". Only while
     * initialResource is null does the player's resource show through.
     */
    @Param(key = "resource") fun getResource(): String? = cdnParseService.initialResource ?: player.resource
    /**
     * Unlike resource, this is always the player's current resource, even after CDN parsing has
     * recorded an initial one.
     */
    @Param(key = "mediaResource") fun getMediaResource(): String? = player.resource
    /**
     * This stays null until the parse service reads a manifest. If the manifest has no media line,
     * it falls back to the resource that was fetched.
     */
    @Param(key = "parsedResource") fun getParsedResource(): String? = cdnParseService.parsedResource
    /**
     * This stays null until a CDN parse has completed with a HEAD request.
     */
    @Param(key = "nodeHost") fun getNodeHost(): String? = cdnParseService.nodeHost
    @Param(key = "live") fun getIsLive(): Boolean? = player.isLive
    @Param(key = "mediaDuration") fun getMediaDuration(): Double? = player.duration
    @Param(key = "playhead") fun getPlayhead(): Double? = player.playhead
    @Param(key = "bitrate") fun getBitrate(): Long? = player.bitrate
    @Param(key = "throughput") fun getThroughput(): Long? = player.throughput
    @Param(key = "rendition") fun getRendition(): String? = player.rendition
    @Param(key = "playrate") fun getPlayrate(): Double? = player.playRate
    @Param(key = "droppedFrames") fun getDroppedFrames(): Int? = player.droppedFrames
    @Param(key = "latency") fun getLatency(): Double? = player.latency
    @Param(key = "totalBytes") fun getTotalBytes(): Long? = player.totalBytes
    @Param(key = "audioCodec") fun getAudioCodec(): String? = player.audioCodec
    @Param(key = "videoCodec") fun getVideoCodec(): String? = player.videoCodec

    // durations
    @Param(key = "joinDuration") fun getJoinDuration(): Long = player.chronos.join.getDeltaTime(false)
    @Param(key = "pauseDuration") fun getPauseDuration(): Long = player.chronos.pause.getDeltaTime(false)
    @Param(key = "seekDuration") fun getSeekDuration(): Long = player.chronos.seek.getDeltaTime(false)
    @Param(key = "bufferDuration") fun getBufferDuration(): Long = player.chronos.buffer.getDeltaTime(false)

    // ads
    @Param(key = "adTitle") fun getAdTitle(): String? = ads.title
    /**
     * The ad getters mirror the content ones, reading the ad adapter's fields and chronos instead
     * of the player's.
     */
    @Param(key = "adResource") fun getAdResource(): String? = ads.resource
    @Param(key = "adDuration") fun getAdDuration(): Double? = ads.duration
    @Param(key = "adPlayhead") fun getAdPlayhead(): Double? = ads.playhead
    @Param(key = "adAdapterVersion") fun getAdAdapterVersion(): String? = ads.version
    @Param(key = "adPlayerVersion") fun getAdPlayerVersion(): String? = ads.playerVersion
    @Param(key = "adJoinDuration") fun getAdJoinDuration(): Long = ads.chronos.join.getDeltaTime(false)
    @Param(key = "adPauseDuration") fun getAdPauseDuration(): Long = ads.chronos.pause.getDeltaTime(false)
    @Param(key = "adBufferDuration") fun getAdBufferDuration(): Long = ads.chronos.buffer.getDeltaTime(false)
    @Param(key = "adTotalDuration") fun getAdTotalDuration(): Long = ads.chronos.total.getDeltaTime(false)
    /**
     * The viewability values come from the ad-specific adChronos, not from the shared chronos the
     * other ad durations use.
     */
    @Param(key = "adViewability") fun getAdViewability(): Long = ads.adChronos.adViewability.getDeltaTime(false)
    @Param(key = "adViewedDuration") fun getAdViewedDuration(): Long = ads.adChronos.adViewDuration.getDeltaTime(false)
}
