/*
 * Holds the current channel's playback session in memory and loads channel lists and payloads from
 * the network. The channel payload comes through ChannelSource and is mapped to a domain object
 * inside a flow. The base channel list is fetched directly with a lazily built OkHttp client.
 * Everything else is mutable session state, most of it in MutableStateFlows so callers can observe
 * it. clearCurrentChannel resets only part of this state: video time, play state, ads metadata,
 * injection logs and runtime vars survive it.
 */
package com.valnolio.inthegametv.data.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.localebro.okhttpprofiler.OkHttpProfilerInterceptor
import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.data.Channel
import com.valnolio.inthegametv.data.InjectionLog
import com.valnolio.inthegametv.data.model.LoadChannelPayloadResponse
import com.valnolio.inthegametv.data.source.ChannelSource
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.ChannelDetails
import com.valnolio.inthegametv.domain.model.Clock
import com.valnolio.inthegametv.domain.model.LoadChannelPayload
import com.valnolio.inthegametv.domain.model.logs.SystemErrorLog
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.network.UserAgentInterceptor
import com.valnolio.inthegametv.network.onFixedHost
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.lang.reflect.Type
import java.util.Date
import java.util.UUID
import com.valnolio.inthegametv.data.model.LoadChannelPayloadResponse.Companion.toDomain

internal class ChannelRepositoryImpl (
    private val channelSource: ChannelSource
) : ChannelRepository {

    /**
     * Built once, on first use, so the profiler interceptor is included only if
     * LibraryModule.enableLogs is true at that moment; later changes to the flag have no effect.
     */
    private val client: OkHttpClient by lazy {
        if (LibraryModule.enableLogs) {
            OkHttpClient().newBuilder()
                .addInterceptor(OkHttpProfilerInterceptor())
                .addInterceptor(UserAgentInterceptor())
                .build()
        } else {
            OkHttpClient().newBuilder()
                .addInterceptor(UserAgentInterceptor())
                .build()
        }
    }
    
    /**
     * A plain ArrayList with no synchronization; getInjectionLogs hands out this same instance, so
     * holders of the result see later adds and clears.
     */
    private var injectionLogs = arrayListOf<InjectionLog>()
    private val channelDetailsStateFlow = MutableStateFlow<ChannelDetails?>(null)
    private val sessionId = MutableStateFlow<String?>(null)
    /**
     * Wall-clock milliseconds of the last setCurrentVideoTimestamp call; null before the first
     * call and after clearCurrentChannel, which makes getRelativeTs return 0 while playing.
     */
    private val videoTimeLastChange = MutableStateFlow<Long?>(null)
    private val videoTime = MutableStateFlow<Long>(0)
    private val videoIsPlaying = MutableStateFlow<Boolean>(false)
    private var adsMetadata = mutableListOf<AdItemMetadata>()
    private val videoSize = MutableStateFlow<Pair<Int, Int>>(0 to 0)
    private val videoDuration = MutableStateFlow<Long>(0L)
    private val runtimeClocks = MutableStateFlow<List<Clock>>(listOf())
    private val runtimeVars = MutableStateFlow<Map<String, Any>>(mapOf())

    
    override suspend fun checkChannel(accountId: String?, env: String?): List<String> {
        return channelSource.checkChannel(accountId, env)
    }

    override suspend fun loadBaseChannels(): List<Channel> {
        val request = Request.Builder().url("https://settings.example/channels/ACCOUNT_ID__dev.json?7142".onFixedHost())
        // The blocking execute call runs on the IO dispatcher and use closes the response; a
        // non-successful status yields an empty list, while network exceptions from execute
        // propagate to the caller.
        return withContext(Dispatchers.IO) {
            client.newCall(request.build()).execute().use { response ->
                if (response.isSuccessful) {
                    val type: Type = object : TypeToken<List<Channel>>() {}.type
                    val gson = Gson()
                    gson.fromJson(response.body?.string(), type)
                } else {
                    listOf()
                }
            }
        }
    }

    override fun loadChannel(
        accountId: String,
        channelSlug: String,
        extraDataSlugs: List<String>?,
        clientVars: String?,
        initTime: Long
    ): Flow<LoadChannelPayload?> {
        // Emits exactly one value, then awaitClose keeps the flow open until the collector
        // cancels, so collectors must stop on their own (for example by taking the first value) or
        // collection never completes.
        return callbackFlow {
            try {
                val call = channelSource.loadChannel(
                    accountId, channelSlug, "en", extraDataSlugs, clientVars
                )
                trySend(
                    call.toDomain(initTime)
                )

            } catch (e: Exception) {
                e.printStackTrace()
                // Failures emit null instead of throwing, so a collector always receives a value;
                // the stack trace is also printed and sent to Logger.
                trySend(null)
                Logger.quickLog(
                    SystemErrorLog(
                        SystemErrorLog.ErrorData(e.stackTraceToString())
                    )
                )
            }
            awaitClose()
        }
    }

    override fun saveCurrentChannel(channelDetails: ChannelDetails) {
        channelDetailsStateFlow.value = channelDetails
    }

    /**
     * Only size, duration, channel details, last-change time, session id and clocks are reset
     * here.
     */
    override fun clearCurrentChannel() {
        videoSize.value = 0 to 0
        videoDuration.value = 0
        channelDetailsStateFlow.value = null
        videoTimeLastChange.value = null
        sessionId.value = null
        runtimeClocks.value = listOf()
    }

    override suspend fun hasCurrentChannel(): Boolean {
        return channelDetailsStateFlow.value != null
    }

    /**
     * Throws if nothing was saved or after clearCurrentChannel; callers can check
     * hasCurrentChannel first.
     */
    override fun getCurrentChannel(): ChannelDetails {
        return channelDetailsStateFlow.value
            ?: throw IllegalStateException("No current channel")
    }

    override fun getCurrentChannelAsFlow(): Flow<ChannelDetails> {
        // Nulls are skipped, so after a clear collectors simply wait for the next saved channel.
        return channelDetailsStateFlow.filterNotNull()
    }

    override fun genSessionId() {
        sessionId.value = UUID.randomUUID().toString()
    }

    override fun getSessionId(): String {
        // Returns an empty string before genSessionId is called or after clearCurrentChannel.
        return sessionId.value.orEmpty()
    }

    override fun setCurrentVideoSize(width: Int, height: Int) {
        videoSize.value = width to height
    }

    override fun getCurrentVideoSize(): Pair<Int, Int> {
        return videoSize.value
    }

    override fun setCurrentVideoDuration(duration: Long) {
        videoDuration.value = duration
    }

    override fun getCurrentVideoDuration(): Long {
        return videoDuration.value
    }

    override fun setCurrentVideoTimestamp(videoTime: Long) {
        this.videoTime.value = videoTime
        // Records when the time changed so getRelativeTs can extrapolate from it while playing.
        this.videoTimeLastChange.value = Date().time
    }

    override fun setCurrentVideoState(isPlaying: Boolean) {
        this.videoIsPlaying.value = isPlaying
    }

    override fun getLastVideoTimeAsFlow(): Flow<Long> {
        return videoTime
    }

    /**
     * While playing, adds elapsed wall-clock milliseconds to the last reported time: time 10000
     * set at clock 1000000, read at 1002500, gives 12500. When paused it returns 10000 unchanged.
     */
    override fun getRelativeTs(): Long {
        return if (videoIsPlaying.value) {
            videoTimeLastChange.value?.let { lastTs ->
                getLastVideoTime() + (Date().time - lastTs)
            } ?: 0
        } else {
            getLastVideoTime()
        }
    }

    override fun getLastVideoStateAsFlow(): Flow<Pair<Long, Boolean>> {
        // Emits the current pair right away, since both are StateFlows, then again whenever either
        // value actually changes.
        return combine(videoTime, videoIsPlaying) { time, state ->
            Pair(time, state)
        }
    }

    override fun getLastVideoTime(): Long {
        return videoTime.value
    }

    override fun getInjectionLogs(): List<InjectionLog> {
        return injectionLogs
    }

    override fun clearInjectionLogs() {
        injectionLogs.clear()
    }

    override fun addInjectionLog(injectionLog: InjectionLog) {
        injectionLogs.add(injectionLog)
    }

    override fun setAdsMetadata(metadata: List<AdItemMetadata>) {
        adsMetadata.clear()
        // Sorted ascending by timeSeconds; sortedBy is stable, so ads with equal times keep their
        // input order. getAdsMetadata returns this live list.
        adsMetadata.addAll(metadata.sortedBy { it.timeSeconds })
    }

    override fun getAdsMetadata(): List<AdItemMetadata> {
        return adsMetadata
    }

    override fun clearAdsMetadata() {
        adsMetadata.clear()
    }

    override fun addRuntimeClock(clock: Clock) {
        // Copies the list and assigns a new one so the StateFlow registers a change. A clock with
        // the same effectiveTime is replaced and moves to the end: [A(5), B(9)] plus C(5) gives
        // [B(9), C(5)].
        val newList = runtimeClocks.value.toMutableList()
        // Remove any clocks with the same effectiveTime
        newList.removeIf { it.effectiveTime == clock.effectiveTime }
        // Add the new clock
        newList.add(clock)
        runtimeClocks.value = newList
    }

    override fun getRuntimeClocks(): List<Clock> {
        return runtimeClocks.value
    }

    override fun getRuntimeVars(): Map<String, Any> {
        return runtimeVars.value
    }

    override fun setRuntimeVars(vars: Map<String, Any>) {
        // Replaces the whole map; entries are not merged with the previous vars.
        runtimeVars.value = vars
    }

}
