/*
 * Builds a row of ad playback controls from a layout: play/pause, mute/unmute, a progress bar and
 * a fullscreen button. Taps on the buttons go to an optional PlaybackControlCallback, while the
 * player pushes state back in through updateGuiState, playStateChange, muteStateChange,
 * setFullscreen and seekChange. The PlayerGuiState flags decide which controls are shown at all,
 * and the per-control update methods return early for a flag that is off. Visibility and icon
 * changes are posted to the view's message queue, so they run on the UI thread.
 */
package com.syritia.adplayer.player.native_

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import com.syritia.adplayer.R
import com.syritia.adplayer.tags.PlayerGuiState
import com.syritia.adplayermp.platform.log

class SimplePlayerControls @JvmOverloads constructor(
    context: Context,
    private var guiState: PlayerGuiState
) : LinearLayout(context) {

    private val TAG = SimplePlayerControls::class.simpleName.toString()
    private lateinit var adContainer: ViewGroup

    private lateinit var mPlayView: View
    private lateinit var mPauseView: View
    private lateinit var mMutedView: View
    private lateinit var mUnmutedView: View
    private lateinit var mSeekView: SeekBar

    private lateinit var fullscreenButton: ImageButton

    private var mControlCallback: PlaybackControlCallback? = null

    /**
     * Last duration applied as the seek bar maximum; starting at 0 means the first nonzero
     * duration always sets the maximum.
     */
    private var mLastDuration = 0

    /**
     * Receives user intents only: this class calls playStateChange, muteStateChange and
     * onFullscreenClicked, but never seekChange.
     */
    interface PlaybackControlCallback {
        fun muteStateChange(muted: Boolean)
        fun playStateChange(playing: Boolean)
        fun seekChange(position: Int, duration: Int)
        fun onFullscreenClicked()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.simple_player_controls, this, true)

        adContainer = findViewById(R.id.ad_ui_container_av)

        mPlayView = findViewById(R.id.ad_play_av)
        mPlayView.setOnClickListener { notifyPlayChange(true) }

        mPauseView = findViewById(R.id.ad_pause_av)
        mPauseView.setOnClickListener { notifyPlayChange(false) }

        mMutedView = findViewById(R.id.ad_mute_av)
        // The muted icon is shown while sound is off, so tapping it unmutes: the icons are swapped
        // locally first, then the callback is told muted = false.
        mMutedView.setOnClickListener {
            muteStateChange(false)
            notifyMuteChange(false)
        }

        mUnmutedView = findViewById(R.id.ad_unmute_av)
        // Mirror of the muted case: tapping the unmuted icon shows the muted icon and reports
        // muted = true.
        mUnmutedView.setOnClickListener {
            muteStateChange(true)
            notifyMuteChange(true)
        }

        mSeekView = findViewById(R.id.ad_seekbar_av)
        // Progress only changes through seekChange, never from the user.
        mSeekView.isEnabled = false // Disable progress dragging


        // The initial layout assumes playback is running, so pause is shown and play is hidden but
        // still takes up its space.
        mPauseView.visibility = if (guiState.showPlay) View.VISIBLE else View.GONE
        mPlayView.visibility = View.INVISIBLE

        if (!guiState.showSound) {
            mMutedView.visibility = View.GONE
            mUnmutedView.visibility = View.GONE
        }

        fullscreenButton = findViewById(R.id.ad_fullscreen)

        if (!guiState.showFullscreen) {
            fullscreenButton.visibility = View.GONE
        } else {
            fullscreenButton.setOnClickListener { notifyFullscreenChange() }
        }
    }

    fun getAdContainer() = adContainer

    fun updateGuiState(guiState: PlayerGuiState, playbackState: PlaybackState, currentVolume: Int) {
        log(TAG, "updateGuiState() called with: guiState = $guiState, playbackState = $playbackState, currentVolume = $currentVolume")
        this@SimplePlayerControls.guiState = guiState

        // The posted block reads the guiState parameter, not the field, so it applies exactly the
        // flags passed to this call.
        post {
            if (!guiState.showPlay) {
                mPauseView.visibility = View.GONE
                mPlayView.visibility = View.GONE

            } else {
                val isPlaying = playbackState is PlaybackState.Playing
                mPauseView.visibility = (if (isPlaying) View.VISIBLE else View.GONE)
                mPlayView.visibility = (if (isPlaying) View.GONE else View.VISIBLE)
            }

            if (!guiState.showSound) {
                mMutedView.visibility = View.GONE
                mUnmutedView.visibility = View.GONE
            } else {
                // Volume decides the icon, for example currentVolume 0 shows the muted icon and
                // any other value shows the unmuted one.
                mMutedView.visibility = (if (currentVolume == 0) View.VISIBLE else View.GONE)
                mUnmutedView.visibility = (if (currentVolume == 0) View.GONE else View.VISIBLE)
            }

            if (!guiState.showFullscreen) {
                fullscreenButton.visibility = View.GONE
            } else {
                fullscreenButton.visibility = View.VISIBLE
            }
        }
    }

    fun setFullscreen(isFullscreen: Boolean) {
        if (!guiState.showFullscreen) return

        adContainer.post {
            if (isFullscreen) {
                fullscreenButton.setImageResource(R.drawable.ic_baseline_fullscreen_exit_24)
            } else {
                fullscreenButton.setImageResource(R.drawable.ic_baseline_fullscreen_24)
            }
        }
    }

    fun setControlCallback(controlCallback: PlaybackControlCallback?) {
        mControlCallback = controlCallback
    }

    fun muteStateChange(muted: Boolean) {
        if (!guiState.showSound) return

        adContainer.post {
            if (muted) {
                mMutedView.visibility = View.VISIBLE
                // INVISIBLE keeps the hidden view's space in the layout, so swapping icons does
                // not shift the neighbouring controls.
                mUnmutedView.visibility = View.INVISIBLE
            } else {
                mMutedView.visibility = View.INVISIBLE
                mUnmutedView.visibility = View.VISIBLE
            }
        }
    }

    fun playStateChange(playing: Boolean) {
        if (!guiState.showPlay) return

        adContainer.post {
            if (playing) {
                mPauseView.visibility = View.VISIBLE
                mPlayView.visibility = View.INVISIBLE
            } else {
                mPauseView.visibility = View.INVISIBLE
                mPlayView.visibility = View.VISIBLE
            }
        }
    }

    fun seekChange(position: Int, duration: Int) {
        // The maximum is reset only when the duration changes, for example two calls with duration
        // 30 set max once and then only move progress.
        if (mLastDuration != duration) {
            mSeekView.max = duration
            mLastDuration = duration
        }

        mSeekView.progress = position
    }

    private fun notifyPlayChange(playing: Boolean) {
        mControlCallback?.playStateChange(playing)
    }

    private fun notifyMuteChange(muted: Boolean) {
        mControlCallback?.muteStateChange(muted)
    }

    private fun notifyFullscreenChange() {
        mControlCallback?.onFullscreenClicked()
    }
}
