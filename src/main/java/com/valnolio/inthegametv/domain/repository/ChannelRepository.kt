package com.valnolio.inthegametv.domain.repository

import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.data.Channel
import com.valnolio.inthegametv.data.InjectionLog
import com.valnolio.inthegametv.domain.model.ChannelDetails
import com.valnolio.inthegametv.domain.model.Clock
import com.valnolio.inthegametv.domain.model.LoadChannelPayload

import kotlin.Pair

import kotlinx.coroutines.flow.Flow

interface ChannelRepository {
	val lastVideoStateAsFlow: Flow<Pair<Long, Boolean>>
	var currentVideoDuration: Long
	val currentVideoSize: Pair<Int, Int>
	val relativeTs: Long
	val sessionId: String

	var adsMetadata: List<AdItemMetadata>

	var runtimeVars: Map<String, Any>

	/**
	 * Exposed read-only; change it only through addInjectionLog and clearInjectionLogs.
	 */
	val injectionLogs: List<InjectionLog>

	suspend fun hasCurrentChannel(): Boolean
	suspend fun checkChannel(accountId: String, env: String): List<String>
	fun saveCurrentChannel(channelDetails: ChannelDetails)
	fun genSessionId()
	suspend fun loadBaseChannels(): List<Channel>
	fun clearAdsMetadata()

	/**
	 * Read-only; new clocks go in through addRuntimeClock.
	 */
	val runtimeClocks: List<Clock>
	fun addRuntimeClock(clock: Clock)
	fun clearInjectionLogs()
	fun addInjectionLog(injectionLog: InjectionLog)
	fun loadChannel(
		accountId: String,
		channelSlug: String,
		extraDataSlugs: List<String>,
		clientVars: String,
		initTime: Long
	): Flow<LoadChannelPayload>

	/**
	 * The getter is declared to throw IllegalStateException, so every read must be ready to handle
	 * it.
	 */
	@get:Throws(IllegalStateException::class)
	val currentChannel: ChannelDetails
	val currentChannelAsFlow: Flow<ChannelDetails>

	fun clearCurrentChannel()

	val lastVideoTimeAsFlow: Flow<Long>

	fun setCurrentVideoTimestamp(videoTime: Long)
	fun setCurrentVideoSize(width: Int, height: Int)
	fun setCurrentVideoState(isPlaying: Boolean)
	val lastVideoTime: Long
}
