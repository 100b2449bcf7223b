package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.analytics.konodrac.KonodracAnalyticsManager
import android.util.Log
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import java.util.TimerTask

/**
 * TimerTask that runs periodically to log player state, recover live streams from
 * negative positions, and update the current playback time.
 */
class PeriodicPositionTask(
    private val player: VelbeVel,
    private val task: VelbeVel.GetCurrentTimeTask
) : TimerTask() {

    /**
     * The timer thread only schedules this work; all player reads and updates run inside the
     * UI-thread block.
     */
    override fun run() {
        try {
            player.runOnUiThread {
                val currentPositionMs = player.msPlayer?.currentPosition ?: 0L
                val bufferedPositionMs = player.msPlayer?.bufferedPosition ?: 0L
                val isLive = player.currentMediaConfig?.type == VelbeVelConfig.VideoTypes.LIVE
                val isDvrStream = player.msConfig?.let { config ->
                    config.dvr || config.windowDvr > 0 || config.dvrStart != null || config.dvrEnd != null
                } ?: false

                // Log once each time the position enters a new 5-second bucket
                val currentSecond = currentPositionMs / 5000
                // Kotlin integer division truncates toward zero. 12,400 ms gives bucket 2, so
                // nothing more is logged until 15,000 ms. Every position from -4,999 to 4,999
                // falls in bucket 0.
                if (currentSecond != task.lastLoggedSecond) {
                    task.lastLoggedSecond = currentSecond
                    val playbackState = when (player.msPlayer?.playbackState) {
                        Player.STATE_IDLE -> "IDLE"
                        Player.STATE_BUFFERING -> "BUFFERING"
                        Player.STATE_READY -> "READY"
                        Player.STATE_ENDED -> "ENDED"
                        else -> "UNKNOWN"
                    }

                    if (isLive) {
                        val isCurrentLive = player.msPlayer?.isCurrentMediaItemLive ?: false
                        val liveOffset = player.msPlayer?.currentLiveOffset ?: 0L
                        val duration = player.msPlayer?.duration ?: 0L
                        val contentDuration = player.msPlayer?.contentDuration ?: 0L
                        Log.w(player.TAGDEBUG, "⏱️ PERIODIC LIVE: state=$playbackState | pos=${currentPositionMs}ms | " +
                                "buffered=${bufferedPositionMs}ms | isPlaying=${player.msPlayer?.isPlaying} | " +
                                "isLive=$isCurrentLive | liveOffset=${liveOffset}ms | duration=${duration}ms | contentDuration=${contentDuration}ms | " +
                                "isDvr=$isDvrStream | isDvrMode=${player.dvrStateManager.isDvrMode()}")
                    } else {
                        Log.w(player.TAGDEBUG, "⏱️ PERIODIC: state=$playbackState | pos=${currentPositionMs}ms | " +
                                "buffered=${bufferedPositionMs}ms | isPlaying=${player.msPlayer?.isPlaying} | " +
                                "playWhenReady=${player.msPlayer?.playWhenReady}")
                    }
                }

                // Live stream recovery: Detect and recover from negative position
                // Skipped for DVR streams and while DVR mode is active
                if (isLive && !isDvrStream && !player.dvrStateManager.isDvrMode()) {
                    // A negative value in either the current or the buffered position starts
                    // recovery.
                    if (currentPositionMs < 0 || bufferedPositionMs < 0) {
                        val now = System.currentTimeMillis()
                        // Only log once per 10 seconds
                        if (now - task.lastNegativePositionTime > 10000) {
                            // This timestamp is updated when a detection is logged and when a
                            // recovery seek is made, so it also feeds the 5-second recovery check below.
                            task.lastNegativePositionTime = now
                            Log.w(player.TAGDEBUG, "🚨 LIVE RECOVERY: Detected negative position! " +
                                    "pos=${currentPositionMs}ms, buffered=${bufferedPositionMs}ms - " +
                                    "Player may be behind live window")
                        }

                        // Attempt recovery on first detection, or when the last logged detection is over 5 seconds old
                        if (!task.negativePositionRecoveryAttempted ||
                            (now - task.lastNegativePositionTime) > 5000) {
                            // The flag is set before seeking so the next tick does not seek again
                            // at once.
                            task.negativePositionRecoveryAttempted = true
                            task.lastNegativePositionTime = now

                            Log.w(player.TAGDEBUG, "🔄 LIVE RECOVERY: Attempting seekToDefaultPosition() to recover live stream")

                            // Seek to default live position
                            player.msPlayer?.seekToDefaultPosition()
                        }
                    } else if (task.negativePositionRecoveryAttempted && currentPositionMs > 0) {
                        // Reset recovery flag once position is positive again
                        task.negativePositionRecoveryAttempted = false
                        // The flag clears only when the position is strictly positive; a position
                        // of exactly 0 keeps it set.
                        Log.w(player.TAGDEBUG, "✅ LIVE RECOVERY: Position restored to ${currentPositionMs}ms")
                    }
                }

                if (player.currentMediaConfig?.type == VelbeVelConfig.VideoTypes.LIVE) {
                    val currentPosition = player.currentPosition
                    val currentTimeline = player.msPlayer?.currentTimeline
                    // With no timeline or an empty one, playerCurrentTime keeps its previous
                    // value.
                    if (currentTimeline != null && !currentTimeline.isEmpty) {
                        // When msPlayer is null the offset falls back to 0.
                        val adjustPosition = if (player.msPlayer?.currentPeriodIndex != null) {
                            // positionInWindowMs is where the period starts relative to the
                            // window. If the period starts 60,000 ms before the window, this is
                            // -60,000.
                            currentTimeline.getPeriod(player.msPlayer?.currentPeriodIndex!!, player.period).positionInWindowMs
                        } else {
                            0L
                        }
                        // Continuing that example, a position of 5,000 becomes 65,000, measured
                        // from the period start.
                        player.playerCurrentTime = currentPosition - adjustPosition
                    }
                } else {
                    player.playerCurrentTime = player.currentPosition
                }

                // Update next episode position when overlay exists
                if (player.nextEpisodeUI.overlay != null) {
                    // This runs only while a next-episode overlay exists.
                    player.checkNextEpisodePosition(player.playerCurrentTime)
                }

                // Update Konodrac analytics manager with current position (seconds)
                player.konodracAnalytics?.updateCurrentPosition(player.playerCurrentTime / 1000.0)
            }
        } catch (e: Exception) {
            // A failure resets the reported time to 0 instead of leaving a stale value.
            Log.e(player.TAG, e.toString())
            player.playerCurrentTime = 0L
        }
    }
}
