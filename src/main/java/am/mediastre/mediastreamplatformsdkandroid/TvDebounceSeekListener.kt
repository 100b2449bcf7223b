package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.utils.DvrTimeBar

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * Implements [DvrTimeBar.TvSeekListener] with debounce behaviour for TV.
 *
 * Manages the label text watcher, content position lookup, and live/DVR handling on confirm.
 *
 * @param player     Parent player — used for state queries and post-confirm actions
 * @param isVod      Whether the content is a non-live VOD (determines content position source)
 * @param posLabel   Label TextView that shows the pending seek position
 * @param isLiveDvr  Whether on a live stream (needed for debounce setup and position fallback)
 * @param timeBar    The DvrTimeBar whose position is reset on cancel
 */
class TvDebounceSeekListener(
    private val player: VelbeVel,
    private val isVod: Boolean,
    private val posLabel: TextView?,
    private val isLiveDvr: Boolean,
    private val timeBar: DvrTimeBar,
) : DvrTimeBar.TvSeekListener {

    var pendingLabelText = ""

    /**
     * While a seek is pending, any other write to the label is reverted to the pending text. Once
     * pendingLabelText is cleared it changes nothing.
     */
    val labelTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (pendingLabelText.isNotEmpty() && s?.toString() != pendingLabelText) {
                posLabel?.text = pendingLabelText
            }
        }
    }

    /**
     * Live without DVR mode reports the end of the fictitious timeline, so the bar sits at the
     * live edge.
     */
    override val positionMs: Long get() =
        if (player.dvrStateManager.isDvrMode() || isVod) player.msPlayer?.currentPosition ?: 0L
        else player.dvrStateManager.getFictitiousTimelineDuration()

    override val durationMs: Long get() =
        if (player.dvrStateManager.isDvrMode() || isVod) {
            val duration = player.msPlayer?.duration ?: 0L
            // A non-positive or Long.MAX_VALUE duration is reported as 0.
            if (duration > 0 && duration != Long.MAX_VALUE) duration else 0L
        } else player.dvrStateManager.getFictitiousTimelineDuration()

    /**
     * Seeking is blocked while the next overlay is shown or either player is playing an ad.
     */
    override val isSeekAllowed: Boolean get() =
        !player.isNextOverlayVisible() &&
            player.msPlayer?.isPlayingAd() != true &&
            player.prerollPlayerForSsai?.isPlayingAd() != true

    override fun onSeekStarted() {
        // Auto-hide stays off while scrubbing and is restarted on confirm or cancel.
        player.hideControllerJob?.cancel()
        if (isLiveDvr && !player.dvrStateManager.isDvrMode()) {
            // Only on live, non-DVR playback. onSeekCancelled turns this off again.
            player.timelineUIHelper.setTvDebounceActive(true)
        }
        // Removed again in both onSeekConfirmed and onSeekCancelled.
        posLabel?.addTextChangedListener(labelTextWatcher)
    }

    override fun onPendingPositionChanged(positionMs: Long) {
        pendingLabelText = player.formatTvSeekTime(positionMs)
        posLabel?.text = pendingLabelText
    }

    override fun onSeekConfirmed(positionMs: Long) {
        posLabel?.removeTextChangedListener(labelTextWatcher)
        pendingLabelText = ""
        if (player.dvrStateManager.isDvrMode() || isVod) {
            player.msPlayer?.seekTo(positionMs)
        } else {
            val ficDur = player.dvrStateManager.getFictitiousTimelineDuration()
            if (ficDur > 0) {
                val progress = positionMs.toFloat() / ficDur.toFloat()
                // Integer division makes this whole seconds. Example: ficDur 600000, positionMs
                // 450000 gives progress 0.75, and 600 * 0.25 = 150 behind live.
                val initialBehindLiveMs = ((ficDur / 1000L) * (1f - progress)).toLong()
                player.enableDvrMode(initialBehindLiveMs)
                // Returns focus to the bar 500 ms after DVR mode is enabled.
                player.mainHandler.postDelayed({ timeBar.requestFocus() }, 500L)
            }
        }
        player.restartControllerAutoHideIfPaused()
    }

    override fun onSeekCancelled() {
        posLabel?.removeTextChangedListener(labelTextWatcher)
        pendingLabelText = ""
        if (player.dvrStateManager.isDvrMode()) {
            timeBar.setPosition(player.msPlayer?.currentPosition ?: 0L)
        } else {
            // Undoes the flag set in onSeekStarted.
            if (isLiveDvr) player.timelineUIHelper.setTvDebounceActive(false)
            timeBar.setPosition(
                if (isLiveDvr) player.dvrStateManager.getFictitiousTimelineDuration()
                else player.msPlayer?.currentPosition ?: 0L
            )
        }
        player.restartControllerAutoHideIfPaused()
    }
}
