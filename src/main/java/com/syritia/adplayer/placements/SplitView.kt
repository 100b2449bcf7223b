/*
 * Builds a strip of pause/play, mute and skip buttons that drive a PlayerTag, in a small or large
 * layout. The init block inflates the layout and wires the click handlers before any lookup by id.
 * While the view is attached to a window, coroutines collect the tag's playing state, content
 * volume and ad mute flag, plus the playlist's content index, and post icon, label and visibility
 * changes back to the view. Detaching cancels these collectors, and the view keeps whatever it
 * last showed.
 */
package com.syritia.adplayer.placements

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syritia.adplayer.R
import com.syritia.adplayer.tags.AdPlayerPlayingState
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import com.syritia.adplayermp.utils.CoroutineContextProvider

import java.util.concurrent.locks.Lock

import kotlin.concurrent.withLock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * SplitView is a small-sized or big-sized custom view, consisting of buttons for controlling the player.
 */
class SplitView constructor(
    context: Context,
    private val playerTag: PlayerTag,
    isSmallSize: Boolean,
    internal val playlistContentDataManager: PlaylistDataManager,
) :
    ConstraintLayout(context) {

    /**
     * Log tag used in every log call of this view.
     */
    internal val TAG = SplitView::class.simpleName.toString()


    // resolved from the shared injector while holding its lock
    private val coroutineContextProvider: CoroutineContextProvider by (lock.lock as Lock).withLock {
        di.inject(CoroutineContextProvider::class)
    }

    /**
     * Collection runs on the provider's default context, so each UI change below is wrapped in
     * post to run on the view's thread.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)


    /**
     * One job is kept per observed flow so that a second attach can cancel the old collector
     * instead of running two at once.
     */
    private var playingStateObserving: Job? = null
    private var contentIndexObserving: Job? = null
    private var contentVolumeObserving: Job? = null
    private var adVolumeObserving: Job? = null


    init {
        id = R.id.ad_player_split_view_id

        // The pause, mute and skip ImageButtons are looked up without null checks, so both layouts
        // must contain them; the text labels are looked up with ?. and may be missing from one
        // layout.
        if (isSmallSize) {
            inflate(context, R.layout.view_split_small, this)
        } else {
            inflate(context, R.layout.view_split, this)
        }

        // With no background color on the tag, the layout's own background is kept.
        playerTag.backgroundColor?.let { backgroundColor ->
            setBackgroundColor(backgroundColor.toInt())
        }


        // The click only asks the tag to pause or resume; the icon and label change later, when
        // the playingState collector sees the new state.
        findViewById<ImageButton>(R.id.split_view_button_pause).setOnClickListener {
            if (playerTag.isPlaying) {
                playerTag.pause()
            } else {
                playerTag.resume()
            }
        }
        findViewById<ImageButton>(R.id.split_view_button_mute).setOnClickListener {
            // During an ad the button flips the ad mute flag. During content it sets the volume to
            // 0 or 1, so a volume of 0.4 becomes 0 and then 1, not back to 0.4.
            if (playerTag.playingState.value.isAd) {
                playerTag.adMuted = !playerTag.adMutedState.value
            } else {
                if (playerTag.contentVolumeState.value > 0f) {
                    playerTag.contentVolume = 0f
                } else {
                    playerTag.contentVolume = 1f
                }
            }
        }
        // Skip is only offered when the state is skippable, since the collector hides the button
        // otherwise.
        findViewById<ImageButton>(R.id.split_view_button_skip).setOnClickListener {
            playerTag.skipAd()
        }

    }


    /**
     * Each collector is cancelled before it is relaunched, so repeated attaches leave exactly one
     * job per flow.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        contentIndexObserving?.cancel()
        contentIndexObserving = coroutineScope.launch {
            // The content index is only logged here.
            playlistContentDataManager.playingContentIndex.collectLatest { index ->
                log(TAG, "playingContentIndex: $index")
            }
        }

        playingStateObserving?.cancel()
        playingStateObserving = coroutineScope.launch {
            playerTag.playingState.collectLatest {
               playingState ->

                log(TAG, "playingState: $playingState")


                //updates for play and pause buttons
                if (playingState is AdPlayerPlayingState.Playing) {
                    //setting up button as the pause state
                    findViewById<ImageButton>(R.id.split_view_button_pause).apply {
                        post {
                            setImageResource(R.drawable.ic_pause_empty)
                        }
                    }
                    // Safe call because this label may be absent from the inflated layout.
                    findViewById<TextView>(R.id.split_view_button_pause_text)?.apply {
                        post {
                            setText(getContext().getString(R.string.pause))
                        }
                    }

                } else {
                    //setting up button as the play state

                    findViewById<ImageButton>(R.id.split_view_button_pause).apply {
                        post {
                            setImageResource(R.drawable.ic_play_empty)
                        }
                    }
                    findViewById<TextView>(R.id.split_view_button_pause_text)?.apply {
                        post {
                            setText(getContext().getString(R.string.play))
                        }
                    }

                }
                // Three collectors feed updateVolumeButton, so the mute icon follows whichever
                // emitted last. For example, an ad mute flag of false sends 1f, and a later
                // content volume of 0f switches the icon back to unmute.
                updateVolumeButton(playingState.volume)

                //update for skip button
                if (playingState.isSkippable) {
                    findViewById<ImageButton>(R.id.split_view_button_skip).apply {
                        post {
                            visibility = VISIBLE
                        }
                    }
                    findViewById<View>(R.id.split_view_button_skip_text)?.apply {
                        post {
                            visibility = VISIBLE
                        }
                    }
                } else {
                    findViewById<ImageButton>(R.id.split_view_button_skip).apply {
                        post {
                            visibility = GONE
                        }
                    }
                    findViewById<View>(R.id.split_view_button_skip_text)?.apply {
                        post {
                            visibility = GONE
                        }
                    }
                }


            }
        }


        contentVolumeObserving?.cancel()
        contentVolumeObserving = coroutineScope.launch {
            playerTag.contentVolumeState.collectLatest { volume ->
                updateVolumeButton(volume)
            }
        }

        adVolumeObserving?.cancel()
        adVolumeObserving = coroutineScope.launch {
            // The mute flag becomes 0f or 1f so the same zero test in updateVolumeButton decides
            // the icon.
            playerTag.adMutedState.collectLatest { muted ->
                updateVolumeButton(if (muted) 0f else 1f)
            }
        }

    }





    /**
     * Only the jobs are cancelled; the scope itself stays usable for a later attach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        playingStateObserving?.cancel()
        contentIndexObserving?.cancel()
        contentVolumeObserving?.cancel()
        adVolumeObserving?.cancel()
    }

    /**
     * The test is exact equality, so only a volume of exactly 0 shows the unmute icon and label,
     * while 0.01 shows mute. The button always shows the action a click would take.
     */
    internal fun updateVolumeButton(it: Float) {
        if (it == 0.0f) {
            //setting up button as the unmute state
            findViewById<ImageButton>(R.id.split_view_button_mute).apply {
                post {
                    setImageResource(R.drawable.ic_unmute_empty)
                }
            }
            findViewById<TextView>(R.id.split_view_button_mute_text)?.apply {
                post {
                    setText(getContext().getString(R.string.unmute))
                }
            }
        } else {
            //setting up button as the mute state
            findViewById<ImageButton>(R.id.split_view_button_mute).apply {
                post {
                    setImageResource(R.drawable.ic_mute_empty)
                }
            }
            findViewById<TextView>(R.id.split_view_button_mute_text)?.apply {
                post {
                    setText(getContext().getString(R.string.mute))
                }
            }
        }
    }


    /**
     * Size changes are only logged; the layout handles resizing.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        log(TAG, "onSizeChanged() called with: w = $w, h = $h, oldw = $oldw, oldh = $oldh")
    }


}

/** The tag's ad mute flag, set through [PlayerTag.setAdMuted]. */
private var PlayerTag.adMuted: Boolean
    get() = adMutedState.value
    set(value) = setAdMuted(value)

/** The tag's content volume, set through [PlayerTag.setContentVolume]. */
private var PlayerTag.contentVolume: Float
    get() = contentVolumeState.value
    set(value) = setContentVolume(value)
