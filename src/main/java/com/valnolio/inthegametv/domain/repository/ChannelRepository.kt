/*
 * Declares the store for channel session state: the current channel, session id, video time, size,
 * duration and play state, ads metadata, runtime vars and clocks, and injection logs. Most values
 * have plain getters and setters, and some are also exposed as flows. loadChannel returns its
 * result as a flow of nullable payloads instead of a single value.
 */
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
	fun getLastVideoStateAsFlow(): Flow<Pair<Long, Boolean>>
	fun getCurrentVideoDuration(): Long
	fun setCurrentVideoDuration(currentVideoDuration: Long)
	fun getCurrentVideoSize(): Pair<Int, Int>
	fun getRelativeTs(): Long
	fun getSessionId(): String

	fun getAdsMetadata(): List<AdItemMetadata>
	fun setAdsMetadata(adsMetadata: List<AdItemMetadata>)

	fun getRuntimeVars(): Map<String, Any>
	fun setRuntimeVars(runtimeVars: Map<String, Any>)

	fun getInjectionLogs(): List<InjectionLog>

	suspend fun hasCurrentChannel(): Boolean
	suspend fun checkChannel(accountId: String?, env: String?): List<String>
	fun saveCurrentChannel(channelDetails: ChannelDetails)
	/**
	 * Returns nothing, so read the new id through getSessionId.
	 */
	fun genSessionId()
	suspend fun loadBaseChannels(): List<Channel>
	fun clearAdsMetadata()

	fun getRuntimeClocks(): List<Clock>
	fun addRuntimeClock(clock: Clock)
	fun clearInjectionLogs()
	fun addInjectionLog(injectionLog: InjectionLog)
	/**
	 * Returns a flow of nullable payloads rather than one result, and extraDataSlugs and
	 * clientVars may be null.
	 */
	fun loadChannel(
		accountId: String,
		channelSlug: String,
		extraDataSlugs: List<String>?,
		clientVars: String?,
		initTime: Long
	): Flow<LoadChannelPayload?>

	/**
	 * Declared to throw IllegalStateException, so callers can check hasCurrentChannel first.
	 */
	@Throws(IllegalStateException::class)
	fun getCurrentChannel(): ChannelDetails
	fun getCurrentChannelAsFlow(): Flow<ChannelDetails>

	fun clearCurrentChannel()

	fun getLastVideoTimeAsFlow(): Flow<Long>

	fun setCurrentVideoTimestamp(videoTime: Long)
	fun setCurrentVideoSize(width: Int, height: Int)
	fun setCurrentVideoState(isPlaying: Boolean)
	fun getLastVideoTime(): Long
}
