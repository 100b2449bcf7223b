/*
 * Connects an ExoPlayer to the analytics PlayerAdapter by registering itself as both a
 * Player.Listener and an AnalyticsListener. It turns playback-state, play-when-ready and
 * discontinuity callbacks into start, join, buffer, seek, pause, resume and stop events, and
 * answers metric queries by reading the player. Player reads go through runOnPlayerThreadSync on
 * the player's application looper and yield null when the player is absent or the call throws. A
 * 20 ms join timer, started by fireStart and by non-removal discontinuities, fires join once the
 * playhead moves past its first sample. While videoAdapter flags an ad break, error, buffer, pause
 * and resume events go to the ad adapter, and fireStop calls reset to clear the accumulated
 * counters.
 */
package com.npaw.media3.exoplayer

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaLibraryInfo
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.analytics.video.player.PlayerInfo
import com.npaw.analytics.video.player.media3.handleMedia3PlayerError
import com.npaw.core.util.StringUtil
import com.npaw.core.util.Timer
import com.npaw.core.util.thread.TaskUtil
import com.npaw.shared.extensions.Log
import java.lang.reflect.Modifier
import java.util.TimerTask

@Suppress("unused")
open class Media3ExoPlayerAdapter(context: Context, player: ExoPlayer) : PlayerAdapter<ExoPlayer>(player, null),
	Player.Listener, AnalyticsListener, PlayerInfo {

	/**
	 * Frames reported by onDroppedVideoFrames since they were last folded into
	 * droppedFramesThreshold.
	 */
	internal var droppedFramesAccumulated = 0L
	/**
	 * Dropped frames carried across decoder counter restarts; getDroppedFrames adds it to the live
	 * decoder count.
	 */
	internal var droppedFramesThreshold = 0L
	/**
	 * Decoder dropped-buffer count taken at reset and subtracted, so a new view counts from zero;
	 * null means no baseline.
	 */
	internal var droppedFramesSnapshot: Long? = null

	/**
	 * Media item index captured at fireStart; onPositionDiscontinuity compares against it to
	 * detect a change of item, which stops the view.
	 */
	private var currentWindowIndex = 0

	/**
	 * Last playhead in milliseconds; getPlayhead refreshes it only outside ads, so during an ad it
	 * keeps the content position.
	 */
	var lastPosition: Long = 0

	/**
	 * When true, every media item transition fires a start.
	 */
	var autoPlayOnTransition = false

	/**
	 * Event name that stateChangedBuffering fires in place of buffer begin while a skip is armed;
	 * set only when legacy mode fires related events.
	 */
	@Volatile
	private var lastRelevantEvent: String? = null

	/**
	 * Last value from onBandwidthEstimate; getThroughput uses it only when no bandwidthMeter is
	 * set and it is positive.
	 */
	var bitrateEstimate: Long = 0
		private set

	/**
	 * Sum of bytes reported by onBandwidthEstimate since the last reset.
	 */
	var totalBytesAccumulated: Long = 0
		private set

	private var _audioCodec: String? = null
	private var _videoCodec: String? = null

	/**
	 * When set, its estimate takes precedence over the stored bitrateEstimate in getThroughput.
	 */
	var bandwidthMeter: BandwidthMeter? = null

	/**
	 * Playhead sampled on the first join timer tick after a (re)start; null makes the next tick
	 * take a new sample.
	 */
	internal var startPlayhead: Double? = null
	private var joinTimer: Timer? = null
	private var lastBitrate: Long? = null

	/**
	 * Armed for a limited period by legacySkipNextBufferInsideTimePeriod so the next buffering
	 * state does not fire buffer begin; volatile because a TimerTask clears it from its own
	 * thread.
	 */
	@Volatile
	private var skipNextBuffer: Boolean = false
	@Volatile
	private var skipNextBufferTimer: java.util.Timer? = null
	/**
	 * Set by onPlayerError so the idle state that follows an error does not fire a second stop.
	 */
	private var skipStateChangedIdle: Boolean = false

	/**
	 * One-shot flag: the next removal discontinuity is not treated as a stop, and the flag is
	 * cleared after that removal.
	 */
	var ignoreNextMediaItemRemoval: Boolean = false
	var ignoreMediaItemRemovals: Boolean = false
		set(value) {
			field = value
			// Turning off the ignore-all mode also clears the one-shot flag, so a pending single
			// ignore does not outlive it.
			if (!value) {
				ignoreNextMediaItemRemoval = value
			}
		}

	/**
	 * Both flags are set only by enableLegacyBufferBehaviour; without legacy mode the skip helpers
	 * return at once.
	 */
	private var legacyBufferBehaviour : Boolean = false
	private var fireRelatedEventBufferBehaviour: Boolean = false

	init {
		// registerListeners is final, so listener registration and join timer setup always run
		// during construction.
		registerListeners()
	}

	/**
	 * Runs block with the player as receiver through TaskUtil.runSyncIn on the player's
	 * application looper and returns its value. A missing player or a thrown exception gives null
	 * and the exception is only logged, so callers treat null as unknown and supply defaults.
	 */
	private inline fun <T> runOnPlayerThreadSync(crossinline block: ExoPlayer.() -> T): T? {
		return player?.let {
			runCatching {
				TaskUtil.runSyncIn(it.applicationLooper) {
					it.block()
				}
			}.onFailure { Log.analytics.error("[${this.getAdapterId()} - media3] runOnPlayerThreadSync failed: $it") }.getOrNull()
		}
	}

	final override fun registerListeners() {
		super.registerListeners()

		addListenersToPlayer()

		initJoinTimer()
	}

	override fun unregisterListeners() {
		// Teardown mirrors registerListeners in reverse: listeners are removed and the timer
		// destroyed before the base class unregisters.
		removeListenersFromPlayer()

		joinTimer?.destroy()
		joinTimer = null

		super.unregisterListeners()
	}

	/**
	 * Opt-in switch that arms the skip-next-buffer logic after audio-enabled events and ad auto
	 * transitions; fireRelatedEvent makes a skipped buffer emit a named event instead.
	 */
	fun enableLegacyBufferBehaviour(fireRelatedEvent: Boolean = false) {
		legacyBufferBehaviour = true
		fireRelatedEventBufferBehaviour = fireRelatedEvent
	}

	/**
	 * The adapter's own ad state is checked first, and the player is queried only when that is
	 * false; an unreadable player counts as not playing an ad.
	 */
	open fun isExoPlayerPlayingAd(): Boolean {
		if (isPlayingAd()) {
			return true
		} else {
			val isAdPlaying = runOnPlayerThreadSync {
				this.isPlayingAd
			}

			return isAdPlaying == true
		}
	}

	/**
	 * Idle fires stop unless it follows a player error or custom ad management is on; the error
	 * flag is consumed either way, so only one idle is suppressed.
	 */
	protected open fun stateChangedIdle() {
		if (!skipStateChangedIdle && !isCustomAdManagementEnabled()) {
			fireStop()
		}

		skipStateChangedIdle = false
	}

	private fun onDiscontinuityStop() {
		if (!isCustomAdManagementEnabled()) {
			// Playhead -1 is passed because fireStop fills the playhead only when absent, so the
			// new item's position is not reported for the old view.
			fireStop(params = mutableMapOf("playhead" to "-1"))
		}
	}

	private fun initJoinTimer() {
		// Any earlier timer is destroyed first so only one join timer polls; each tick runs on the
		// player thread and does nothing during an ad break.
		joinTimer?.destroy()

		joinTimer = Timer(object : Timer.TimerEventListener {
			override fun onTimerEvent(delta: Long) {
				runOnPlayerThreadSync {
					if (videoAdapter?.flagsState?.isAdBreakStarted != true) {
						// The first tick records a baseline; for example a baseline of 12.0 s and
						// a later reading of 12.04 s is greater, so join fires.
						if (startPlayhead == null) {
							startPlayhead = getPlayhead()
						} else {
							startPlayhead?.let { startTime ->
								getPlayhead()?.takeIf {
                                        it > startTime
                                    }?.let { joinAndStopTimer() }

                                // Live streams also join as soon as the player is ready
                                if (isLive() || videoAdapter?.isLive() == true) {
                                    if (playbackState == Player.STATE_READY) {
                                        joinAndStopTimer()
                                    }
                                }
							}
						}
					}
				}
			}
		}, period = 20L)
	}

	internal fun joinAndStopTimer() {
		// Join fires only for a started view that has not joined yet, and the timer stops in both
		// branches so it never keeps polling once there is nothing to detect.
		if (flags.isStarted.get() && !flags.isJoined.get()) {
			fireJoin()
			Log.analytics.debug("Detected join time at playhead: ${getPlayhead()}")
			joinTimer?.stop()
		} else {
			joinTimer?.stop()
		}
	}

	private fun reset() {
		// Called from fireStop so the next view starts fresh; the decoder counter is not cleared,
		// so its current dropped count becomes the new baseline snapshot.
		startPlayhead = null
		lastBitrate = null
		droppedFramesThreshold = 0L
		droppedFramesSnapshot = player?.let {
			runCatching {
				TaskUtil.runSyncIn(it.applicationLooper) { it.videoDecoderCounters?.droppedBufferCount?.toLong() }
			}.onFailure { Log.analytics.error("[${this.getAdapterId()} - media3] runOnPlayerThreadSync failed: $it") }.getOrNull()
		}
		totalBytesAccumulated = 0
		bitrateEstimate = 0
		_videoCodec = null
		_audioCodec = null
	}

	public override fun fireStart(params: MutableMap<String, String>?) {
		Log.analytics.verbose("[${getAdapterId()} - media3] fireStart")

		// The index is stored before the base start so discontinuities compare against the item
		// this view began on; the join timer is started only for a view not yet started.
		getCurrentWindowIndex()?.let { currentWindowIndex = it }

		if (!flagsState.isStarted) {
			joinTimer?.start()
		}

		super.fireStart(params)
	}

	override fun fireStop(params: MutableMap<String, String?>?) {
		Log.analytics.verbose("[${getAdapterId()} - media3] fireStop")

		val params = params ?: mutableMapOf()

		// Each metric is filled only when the caller did not supply it, so onDiscontinuityStop's
		// playhead -1 survives.
		if (params["totalBytes"] == null) {
			getTotalBytes()?.let {
				params["totalBytes"] = it.toString()
			}
		}

		if (params["playhead"] == null) {
			getPlayhead()?.let {
				params["playhead"] = it.toString()
			}
		}

		if (params["bitrate"] == null) {
			// Bitrate is always set, as -1 when no bitrate has been seen since reset.
			params["bitrate"] = getBitrate().toString()
		}

		if (params["droppedFrames"] == null) {
			getDroppedFrames()?.let {
				params["droppedFrames"] = it.toString()
			}
		}

		// reset runs after the metrics are read, since it clears the counters they come from.
		reset()

		super.fireStop(params)
	}

	override fun fireError(params: MutableMap<String, String?>?) {
		Log.analytics.verbose("[${getAdapterId()} - media3] fireError: isAdBreakStarted - ${videoAdapter?.flagsState?.isAdBreakStarted}")

		// Errors raised during an ad break are attributed to the ad adapter rather than to
		// content.
		if (videoAdapter?.flagsState?.isAdBreakStarted == true) {
			videoAdapter?.adAdapter?.fireError(params)
		} else {
			super.fireError(params)
		}
	}

	override fun fireError(code: String?, msg: String?, errorMetadata: String?, exception: Exception?) {
		Log.analytics.verbose("[${getAdapterId()} - media3] fireError: isAdBreakStarted - ${videoAdapter?.flagsState?.isAdBreakStarted}, code: $code, msg: $msg")

		if (videoAdapter?.flagsState?.isAdBreakStarted == true) {
			videoAdapter?.adAdapter?.fireError(code, msg, errorMetadata, exception)
		} else {
			super.fireError(code, msg, errorMetadata, exception)
		}
	}

	override fun fireBufferBegin(convertFromSeek: Boolean?, params: MutableMap<String, String?>?) {
		Log.analytics.verbose("[${getAdapterId()} - media3] fireBufferBegin: isAdBreakStarted - ${videoAdapter?.flagsState?.isAdBreakStarted}, convertFromSeek - $convertFromSeek")

		if (videoAdapter?.flagsState?.isAdBreakStarted == true) {
			videoAdapter?.adAdapter?.fireBufferBegin(convertFromSeek, params)
		} else {
			super.fireBufferBegin(convertFromSeek, params)
		}
	}

	override fun fireBufferEnd(params: MutableMap<String, String?>?) {
		Log.analytics.verbose("[${getAdapterId()} - media3] fireBufferEnd: isAdBreakStarted - ${videoAdapter?.flagsState?.isAdBreakStarted}")

		// During an ad break the end goes to the ad adapter only when this adapter is not
		// buffering itself, so a buffer begun on content is ended on content.
		if (videoAdapter?.flagsState?.isAdBreakStarted == true && !flagsState.isBuffering) {
			videoAdapter?.adAdapter?.fireBufferEnd(params)
		} else {
			super.fireBufferEnd(params)
		}
	}

	override fun onEvents(player: Player, events: Player.Events) {
		super<Player.Listener>.onEvents(player, events)
	}

	override fun onEvents(player: Player, events: AnalyticsListener.Events) {
		// Only audio-enabled events after join matter: they arm the legacy skip so the rebuffer
		// that follows is not reported.
		if (events.contains(AnalyticsListener.EVENT_AUDIO_ENABLED)) {
			if (flagsState.isJoined) {
				Log.analytics.debug("onEvents: EVENT_AUDIO_ENABLED")
				skipBufferDueToAudio()
			}
		}
	}

	override fun onTimelineChanged(timeline: Timeline, reason: Int) {
		super<Player.Listener>.onTimelineChanged(timeline, reason)

		// Removing an item before the playing one shifts its index with no discontinuity, so an
		// ignored removal moves the stored index along.
		if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED && (ignoreMediaItemRemovals || ignoreNextMediaItemRemoval)) {
			getCurrentWindowIndex()?.let { currentWindowIndex = it }
		}
	}

	override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
		super<Player.Listener>.onMediaItemTransition(mediaItem, reason)

		if (autoPlayOnTransition) {
			// Each transition then opens a new view without waiting for a play command.
			fireStart()
		}
	}

	override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
		super<Player.Listener>.onMediaMetadataChanged(mediaMetadata)
	}

	override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
		super<Player.Listener>.onPlaylistMetadataChanged(mediaMetadata)
	}

	override fun onIsLoadingChanged(isLoading: Boolean) {
		super<Player.Listener>.onIsLoadingChanged(isLoading)
	}

	override fun onPlaybackStateChanged(playbackState: Int) {
		super<Player.Listener>.onPlaybackStateChanged(playbackState)

		val stateString = when (playbackState) {
			Player.STATE_IDLE -> {
				stateChangedIdle()
				"STATE_IDLE"
			}
			Player.STATE_BUFFERING -> {
				stateChangedBuffering()
				"STATE_BUFFERING"
			}
			Player.STATE_READY -> {
				stateChangedReady()
				"STATE_READY"
			}
			// Reaching the end during an ad fires no stop; with custom ad management and ads still
			// pending, the stop waits for the ad break to end.
			Player.STATE_ENDED -> {
				if (!isPlayingAd()) {
					if (isCustomAdManagementEnabled() && !allAdsCompleted()) {
						Log.analytics.verbose("ad not playing... firing stop after ad break stop")
						fireStopAfterAdBreakStop()
					} else {
						fireStop()
					}
				} else {
					Log.analytics.verbose("playing ad... ignoring fire stop...")
				}
				"STATE_ENDED"
			}
			else -> "UNKNOWN $playbackState"
		}

		Log.analytics.debug("onPlaybackStateChanged() $stateString")
	}

	override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
		super<Player.Listener>.onPlayWhenReadyChanged(playWhenReady, reason)

		val delegateToAdAdapter = videoAdapter?.options?.delegateToAdAdapter == true
		val isAdBreakStarted = videoAdapter?.flagsState?.isAdBreakStarted == true

		// Start and resume fire together, so a first play opens the view and later plays resume
		// it. Both are suppressed while the player plays an ad, and during an ad break unless the
		// options delegate to the ad adapter.
		if (!isExoPlayerPlayingAd() && (!isAdBreakStarted || delegateToAdAdapter)) {
			if (playWhenReady) {
				fireStart()
				fireResume()
			} else {
				firePause()
			}
		}

		Log.analytics.debug("onPlayWhenReadyChanged: playWhenReady - $playWhenReady, reason - $reason")
	}

	override fun firePause(params: MutableMap<String, String?>?) {
		// Pause goes to the ad adapter only when content is already paused and an ad break is
		// running.
		if (flags.isPaused.get() && videoAdapter?.flagsState?.isAdBreakStarted == true) {
			videoAdapter?.adAdapter?.firePause(params)
		} else {
			super.firePause(params)
		}
	}

	override fun fireResume(params: MutableMap<String, String?>?) {
		// Resume goes to the ad adapter only when that adapter is paused inside an ad break.
		if (videoAdapter?.flagsState?.isAdBreakStarted == true && videoAdapter?.adAdapter?.flagsState?.isPaused == true) {
			videoAdapter?.adAdapter?.fireResume(params)
		} else {
			super.fireResume(params)
		}
	}

	override fun onPositionDiscontinuity(
		oldPosition: Player.PositionInfo,
		newPosition: Player.PositionInfo,
		reason: Int,
	) {
		val currentWindowIndex = getCurrentWindowIndex()
		// An ignored removal only refreshes the stored index. Otherwise an unreadable or changed
		// index means another item: stored 2 and current 3 stops the view with playhead -1.
		if (reason == Player.DISCONTINUITY_REASON_REMOVE && (ignoreMediaItemRemovals || ignoreNextMediaItemRemoval)) {
			currentWindowIndex?.let { this.currentWindowIndex = it }
		} else if (currentWindowIndex == null || currentWindowIndex != this.currentWindowIndex) {
			onDiscontinuityStop()
		}

		// A removal not covered by the ignore-all mode also calls onDiscontinuityStop unless the
		// one-shot flag is set, and that flag is consumed here.
		if (reason == Player.DISCONTINUITY_REASON_REMOVE && !ignoreMediaItemRemovals) {
			if (!ignoreNextMediaItemRemoval) {
				onDiscontinuityStop()
			} else {
				ignoreNextMediaItemRemoval = false
			}
		}

		if (reason == Player.DISCONTINUITY_REASON_SEEK) {
			fireSeekBegin()
		}

		// An automatic move to the next item during an ad break arms the legacy buffer skip.
		if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && videoAdapter?.flagsState?.isAdBreakStarted == true) {
			skipBufferDueToDiscontinuity()
		}

		// Outside ads, any non-removal discontinuity starts a view and clears the baseline, so the
		// restarted join timer samples the playhead afresh.
		if (reason != Player.DISCONTINUITY_REASON_REMOVE) {
			if (!isExoPlayerPlayingAd()) {
				fireStart()
				startPlayhead = null
				joinTimer?.start()
			}
		}

		Log.analytics.debug("onPositionDiscontinuity(): reason - $reason")
	}

	private fun stateChangedReady() {
		// Ready closes join, seek and buffer in that order.
		fireJoin()
		fireSeekEnd()
		fireBufferEnd()
	}

	override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
		super<Player.Listener>.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
	}

	override fun onIsPlayingChanged(isPlaying: Boolean) {
		super<Player.Listener>.onIsPlayingChanged(isPlaying)
	}

	override fun onPlayerError(error: PlaybackException) {
		super<Player.Listener>.onPlayerError(error)

		handleMedia3PlayerError(error, error.errorCode.toString(), error.errorCodeName)

		// The idle state that follows an error will not fire a stop.
		skipStateChangedIdle = true

		Log.analytics.debug("onPlayerError: $error")
	}

	override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
		val droppedFramesLong = droppedFrames.toLong()
		val player = player
		// The decoder counter is read on the player thread to compare with the count accumulated
		// from callbacks.
		val currentVideoTotalDroppedFrames = player?.let { nonNullPlayer ->
			runCatching {
				TaskUtil.runSyncIn(nonNullPlayer.applicationLooper) {
					nonNullPlayer.videoDecoderCounters?.droppedBufferCount?.toLong()
				}
			}.onFailure { Log.analytics.error("[${this.getAdapterId()} - media3] runOnPlayerThreadSync failed: $it") }.getOrNull()
		}

		// A decoder counter below the accumulated count folds the frames into the threshold
		if (currentVideoTotalDroppedFrames == null || currentVideoTotalDroppedFrames < droppedFramesAccumulated) {
			// With no counter, or one below the accumulated count because the decoder counters
			// restarted, accumulated plus this batch minus the baseline folds into the threshold.
			// For example accumulated 30, batch 5, snapshot 10 adds 25 and clears accumulated and
			// snapshot.
			val snapshot = droppedFramesSnapshot ?: 0L
			droppedFramesThreshold += droppedFramesAccumulated + droppedFramesLong - snapshot
			droppedFramesSnapshot = null
			droppedFramesAccumulated = 0
		} else {
			droppedFramesAccumulated += droppedFramesLong
		}
	}

	override fun onBandwidthEstimate(eventTime: AnalyticsListener.EventTime, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {
		// Bytes add up across calls while the estimate is replaced each time.
		totalBytesAccumulated += totalBytesLoaded
		this.bitrateEstimate = bitrateEstimate
	}

	override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
		_audioCodec = format.codecs
	}

	override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
		_videoCodec = format.codecs
	}

	override fun getPlayerName(): String = "Media3ExoPlayer"

	override fun getAdapterVersion(): String = "7.3.25"

	override fun getPlayerVersion(): String {
		// MediaLibraryInfo.VERSION is read by reflection. If that fails, the static final String
		// fields are scanned for one matching three dot-separated numbers with an optional dash
		// suffix, and "1.0.0" is used when neither lookup succeeds.
		val version = runCatching {
			MediaLibraryInfo::class.java.getField("VERSION").get(null) as? String
		}.getOrNull()
			?: runCatching {
				val pattern = Regex("""\d+\.\d+\.\d+(?:-[a-zA-Z0-9]+)?""")
				MediaLibraryInfo::class.java.declaredFields.firstOrNull { field ->
					field.type == String::class.java &&
							Modifier.isStatic(field.modifiers) &&
							Modifier.isFinal(field.modifiers) &&
							runCatching {
								field.isAccessible = true
								(field.get(null) as? String)?.let(pattern::matches) == true
							}.getOrDefault(false)
				}?.let { field ->
					runCatching { field.get(null) as? String }.getOrNull()
				}
			}.getOrNull()

		return "Media3ExoPlayer-${version ?: "1.0.0"}"
	}

	override fun getPlayhead(): Double? {
		// Live content always reports -1 so no position is sent.
		if (videoAdapter?.isLive() == true) {
			return -1.0
		}

		// The position refreshes only outside ads and is returned in seconds, for example 12345 ms
		// gives 12.345.
		runOnPlayerThreadSync {
			if (!isExoPlayerPlayingAd()) {
				lastPosition = currentPosition
			}
		}

		return lastPosition / 1000.0
	}

	override fun resetPlayhead() {
		lastPosition = 0
	}

	override fun getPlayRate(): Double? {
		// A paused view reports speed 0, and an unreadable speed defaults to 1.0.
		return if (flags.isPaused.get()) {
			0.0
		} else {
            runOnPlayerThreadSync { playbackParameters.speed.toDouble() } ?: 1.0
		}
	}

	override fun getThroughput(): Long? {
		// The meter's estimate wins, then a positive stored estimate; otherwise -1.
		return bandwidthMeter?.let {
			it.bitrateEstimate
		} ?: (if (bitrateEstimate > 0) bitrateEstimate else null) ?: -1L
	}

	fun isOnlyAudio(): Boolean {
		// Every track group is scanned, and the result is true only when some audio track exists
		// and no video track does; an unreadable player gives false.
		return runOnPlayerThreadSync {
			var foundAudioTrack = false
			var foundVideoTrack = false

			val trackGroups = currentTrackGroups
			for (groupIndex in 0 until trackGroups.length) {
				val group = trackGroups.get(groupIndex)
				for (i in 0 until group.length) {
					group.getFormat(i).sampleMimeType?.let { mimeType ->
						when {
							mimeType.startsWith("video") -> foundVideoTrack = true
							mimeType.startsWith("audio") -> foundAudioTrack = true
						}
					}
				}
			}

			foundAudioTrack && !foundVideoTrack
		} ?: false
	}

	override fun getBitrate(): Long {
		// The video format is tried first; audio-only content falls back to the audio format
		val format = runOnPlayerThreadSync { videoFormat }

		// Average bitrate wins over peak bitrate; for example an average of 0 with a bitrate of
		// 2500000 yields 2500000.
		val bitrate = format?.let {
			if (it.averageBitrate > 0) it.averageBitrate.toLong() else null
		} ?: format?.let {
			if (it.bitrate > 0) it.bitrate.toLong() else null
		} ?: if (isOnlyAudio()) {
			runOnPlayerThreadSync {
				audioFormat?.let {
					if (it.averageBitrate > 0) it.averageBitrate.toLong() else null
				} ?: audioFormat?.let {
					if (it.bitrate > 0) it.bitrate.toLong() else null
				}
			}
		} else {
			null
		}

		// Only positive results update lastBitrate, so a briefly missing format keeps the previous
		// value.
		bitrate?.takeIf {
			it > 0
		}?.let {
			lastBitrate = it
		}

		return lastBitrate ?: -1L
	}

	override fun getAudioCodec(): String? {
		// A codec from the input-format callbacks wins over the base class value.
		return _audioCodec ?: super.getAudioCodec()
	}

	override fun getVideoCodec(): String? {
		return _videoCodec ?: super.getVideoCodec()
	}

	override fun getDuration(): Double? {
		val durationMs = runOnPlayerThreadSync { duration }

		// C.TIME_UNSET counts as unknown and defers to the base class; milliseconds become
		// seconds.
		return durationMs?.takeIf { it != C.TIME_UNSET }?.let { it / 1000.0 } ?: run { super.getDuration() }
	}

	override fun isLive(): Boolean {
		return runOnPlayerThreadSync { isCurrentMediaItemLive } ?: false
	}

	override fun getLatency(): Double? {
		// The live offset is read only when videoAdapter reports live, and comes back in the
		// player's milliseconds; otherwise null.
		return player?.let { player ->
			videoAdapter?.let { videoAdapter ->
				if (videoAdapter.isLive()) {
					runOnPlayerThreadSync { currentLiveOffset.toDouble() }
				} else null
			}
		}
	}

	override fun fireStopAfterAdBreakStop() {
		super.fireStopAfterAdBreakStop()
	}

	override fun getAdResource(): String? {
		return getResource()
	}

	protected open fun addListenersToPlayer() {
		runOnPlayerThreadSync {
			addListener(this@Media3ExoPlayerAdapter)
			addAnalyticsListener(this@Media3ExoPlayerAdapter)
		}
	}

	protected open fun removeListenersFromPlayer() {
		runOnPlayerThreadSync {
			removeListener(this@Media3ExoPlayerAdapter)
			removeAnalyticsListener(this@Media3ExoPlayerAdapter)
		}
	}

	open fun getCurrentWindowIndex(): Int? {
		// Returns null when the player cannot be read, which onPositionDiscontinuity treats as a
		// change of item.
		return runOnPlayerThreadSync { currentMediaItemIndex }
	}

	protected open fun stateChangedBuffering() {
		// Buffering with playWhenReady before any start fires start instead of buffer begin.
		// During an ad, or after start, it fires buffer begin unless the legacy skip is armed;
		// then the stored related event fires once in its place, and any buffering state consumes
		// the skip.
		runOnPlayerThreadSync {
			val fromAd = this@Media3ExoPlayerAdapter.isPlayingAd() || isPlayingAd

			if (playWhenReady && !fromAd && !flagsState.isStarted) {
				fireStart()
			} else if (fromAd || !fromAd && flagsState.isStarted) {
				if (!skipNextBuffer) {
					fireBufferBegin()
				} else {
					lastRelevantEvent?.let { event ->
						fireEvent(event)
						lastRelevantEvent = null
					}
				}
			}

			skipNextBuffer = false
		}
	}

	override fun getTitle(): String? {
		return runOnPlayerThreadSync {
			currentMediaItem?.mediaMetadata?.title?.toString()
		}
	}

	override fun getResource(): String? {
		return runOnPlayerThreadSync {
			currentMediaItem?.localConfiguration?.uri?.toString()
		}
	}

	override fun getRendition(): String? {
		return runOnPlayerThreadSync {
			videoFormat?.let {
				// getBitrate is preferred, and the format's own bitrate is used when that is not
				// positive.
				StringUtil.rendition(it.height.toLong(), it.width.toLong(), getBitrate().toDouble().takeIf { it > 0 } ?: it.bitrate.toDouble())
			}
		}
	}

	override fun getFramesPerSecond(): Double? {
		return runOnPlayerThreadSync {
			videoFormat?.frameRate?.toDouble()
		}
	}

	override fun getDroppedFrames(): Int? {
		// The result is threshold plus the live decoder count minus the baseline; for example
		// threshold 25, count 40, snapshot 10 gives 55. A count below the snapshot means the
		// counters restarted, so the baseline is dropped and the full count added.
		return runOnPlayerThreadSync {
			val totalDropped = videoDecoderCounters?.droppedBufferCount?.toLong()

			val snapshot = droppedFramesSnapshot ?: 0L

			if (totalDropped != null) {
				if (droppedFramesSnapshot != null && totalDropped < droppedFramesSnapshot!!) {
					droppedFramesSnapshot = null
					droppedFramesThreshold + totalDropped
				} else {
					droppedFramesThreshold + totalDropped - snapshot
				}
			} else {
				(droppedFramesThreshold + droppedFramesAccumulated - snapshot).also {
					droppedFramesThreshold = it
					droppedFramesAccumulated = 0L
					droppedFramesSnapshot = null
				}
			}
		}?.takeIf { it > 0 }?.toInt()
	}

	private fun skipBufferDueToAudio() {
		if (!legacyBufferBehaviour) return

		legacySkipNextBufferInsideTimePeriod()

		if (fireRelatedEventBufferBehaviour) {
			lastRelevantEvent = "skipBufferDueToAudio"
		}
	}

	private fun skipBufferDueToDiscontinuity() {
		if (!legacyBufferBehaviour) return

		legacySkipNextBufferInsideTimePeriod()

		if (fireRelatedEventBufferBehaviour) {
			lastRelevantEvent = "skipBufferDueToDiscontinuity"
		}
	}

	/**
	 * Arms skipNextBuffer for period milliseconds (default 1000). Each call cancels the previous
	 * timer, and a task clears state only if its timer is still the current one, so a late old
	 * task cannot undo a newer arming; each timer is cancelled after it runs.
	 */
	fun legacySkipNextBufferInsideTimePeriod(period: Long = 1000) {
		if (!legacyBufferBehaviour) return

		Log.analytics.debug("Skip Next Buffer inside TimePeriod: $period")

		synchronized(this) {
			skipNextBufferTimer?.cancel()
			skipNextBufferTimer = null

			skipNextBuffer = true

			val timer = java.util.Timer("skipNextBufferPeriodTask", false)
			skipNextBufferTimer = timer
			timer.schedule(object : TimerTask() {
				override fun run() {
					synchronized(this@Media3ExoPlayerAdapter) {
						if (skipNextBufferTimer === timer) {
							skipNextBuffer = false
							lastRelevantEvent = null
							skipNextBufferTimer = null
						}
					}
					timer.cancel()
				}
			}, period)
		}
	}
}
