/*
 * Shows one flexi video element either by playing its media URI with ExoPlayer into a TextureView
 * inside an AspectRatioFrameLayout, or by decoding bitmap frames into an ImageView, depending on
 * the mode the view model reports after init. proceed picks the path, and then onAttachedToWindow
 * or onReady starts playback or frame rotation, depending on waitOnReady and ignoreWaitOnReady.
 * Both paths unlock childContentState once content is displayable: the player reaching
 * STATE_READY, or the frames becoming ready. A player error releases ExoPlayer and switches to
 * frames mode. Detaching releases the view model and the player.
 */
package com.valnolio.inthegametv.flexi.components.video

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.video.VideoSize
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.FlexiWaitableState
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiDesign
import com.valnolio.inthegametv.flexi.domain.model.FlexiDesignBasic
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMode
import com.valnolio.inthegametv.flexi.mc.DecodePlan
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.flexi.mc.PLAN_LIFETIME
import com.valnolio.inthegametv.flexi.mc.canDecodeBitmapNow
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@SuppressLint("ViewConstructor")
internal class FlexiVideoComponent(context: Context, val ignoreWaitOnReady: Boolean = false) :
    FlexiBaseComponent<AspectRatioFrameLayout>(context, AspectRatioFrameLayout(context), isFocusable = false) {

    /**
     * Counts frames whose bitmap build threw; it is only ever incremented.
     */
    private var faltyFrames = 0
    /**
     * Null in frames mode and after releaseExo, so every use goes through a null check and does
     * nothing then.
     */
    private var playerInternal: ExoPlayer? = null
    internal val viewModel: FlexiVideoViewModel = FlexiVideoViewModel(context, lifecycleScope)

    /**
     * Only added to the layout in video mode; in frames mode it stays detached.
     */
    private val textureView = TextureView(context)

    fun isNotReady(): Boolean {
        return childContentState.value is FlexiWaitableState.NOT_READY
    }

    /**
     * Starts content only when it was held back for this call or ignoreWaitOnReady is set;
     * otherwise onAttachedToWindow has already started it.
     */
    override fun onReady() {
        super.onReady()

        if (ignoreWaitOnReady || waitOnReady) {
            if (viewModel.mode == FlexiVideoViewModel.Mode.VIDEO) {
                playerInternal?.play()
            } else {
                viewModel.startRotatingFrames()
            }
        }

        // Reports onShown here only when waiting on ready; onAttachedToWindow reports it in the
        // other case.
        lifecycleScope.launch {
            if (waitOnReady) {
                viewModel.onShown()
            }
        }
    }

    override fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        mainObjectComponent: FlexiObjectComponent?,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {

        super.proceed(
            model,
            waitOnReady,
            mainObjectComponent,
            gifPlayer,
            flexiPresentation,
            flexiController
        )

        // The mode is read only after init(model); the callback lets the view model clear the
        // controller's close timer.
        viewModel.init(model) {
            flexiController.clearCloseTimer()
        }

        if (viewModel.mode == FlexiVideoViewModel.Mode.FRAMES) {
            setupFramesMode()
        } else {
            setupVideoMode()
        }
    }

    private fun setupFramesMode() {
        // Frames are drawn into the ImageView on viewGroup, so the aspect-ratio child is hidden,
        // including a texture view left there after a player-error fallback.
        childComponent.alpha = 0f

        val imageView = ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            background = null

            // FIT keeps the frame's proportions and any other mode stretches to fill; non-basic
            // designs keep the ImageView's default scale type.
            viewModel.model.designs.let {
                if (it is FlexiDesignBasic) {
                    scaleType = if (it.flexiVideoMode == FlexiVideoMode.FIT) {
                        ImageView.ScaleType.FIT_CENTER
                    } else {
                        ImageView.ScaleType.FIT_XY
                    }
                }
            }
        }
        viewGroup.addView(imageView)

        // unlock the waitable state once the frames are ready
        viewModel.isFramesReady.onEach { isReady ->
            if (isReady) {
                IFlexiWaitable.tryUnlock(childContentState)
            }
        }.launchIn(lifecycleScope)

        // With loop true the frames restart, with loop false the flexi closes, and with loop null
        // a finished run does nothing.
        viewModel.isFramesFinished.onEach { isFinished ->
            if (isFinished && viewModel.model.loop == true) {
                viewModel.startRotatingFrames()
            } else if (isFinished && viewModel.model.loop == false) {
                flexiController?.closeCurrentFlexi()
            }
        }.launchIn(lifecycleScope)

        // An error is written straight into the state, replacing whatever lock or ready value it
        // held.
        viewModel.isFramesInError.onEach { isInError ->
            if (isInError) {
                childContentState.value = FlexiWaitableState.TERMINATING_ERROR
            }
        }.launchIn(lifecycleScope)

        // Shared across all frame emissions so a plan is reused until the refresh condition below.
        var decodePlan: DecodePlan? = null

        viewModel.currentFrame.onEach { nextFrame ->
            if (nextFrame == null) return@onEach

            // refresh the decode plan on the first frame and every 100 frames
            if (decodePlan == null || nextFrame.index % PLAN_LIFETIME == 0) {
                // The plan depends only on the frame dimensions and the context; frames is
                // required to be non-null here.
                decodePlan = canDecodeBitmapNow(
                    context,
                    viewModel.model.frames!!.width,
                    viewModel.model.frames!!.height)
                Logger.d(javaClass.simpleName, "decode plan updated $decodePlan")
            }

            try {
                nextFrame.bitmapData?.let {
                    // Decoding runs on the IO dispatcher and the result is set back in the
                    // collector's lifecycleScope context; a null bitmap leaves the previous image
                    // shown.
                    val bitmap = withContext(Dispatchers.IO) {
                        FlexiFrameResolver.buildBitmap(it, decodePlan!!)
                    }
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap)
                    }
                }

            } catch (exception: Exception) {
                faltyFrames++
                Logger.d(javaClass.simpleName, "resource is not yet ready ${nextFrame.index}")
            }

            // Preview frames are shown but not counted as progress.
            if (!nextFrame.isPreview) {
                viewModel.onFrameDisplayed(nextFrame.index, nextFrame.count)
            }
        }.launchIn(lifecycleScope)
    }

    private fun setupVideoMode() {
        setupTextureView(viewModel.model.designsNotNull)

        // With no media URI no player is created, so nothing on this path unlocks
        // childContentState.
        viewModel.model.value?.let { media ->
            val player = ExoPlayer.Builder(context).build()
            playerInternal = player

            player.setMediaItem(
                MediaItem.fromUri(media)
            )

            player.addListener(object : Player.Listener {
                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    super.onVideoSizeChanged(videoSize)
                    // Width over height, e.g. 1920×1080 gives about 1.78, which the layout uses
                    // with its resize mode.
                    childComponent.setAspectRatio(videoSize.width.toFloat() / videoSize.height)
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)
                    updateVideoState()
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    super.onIsPlayingChanged(isPlaying)
                    Logger.d(this@FlexiVideoComponent.javaClass.simpleName, "onIsPlayingChanged $isPlaying")
                    updateVideoState()
                }

                // The player is released first so playerInternal is null and its callbacks stop
                // acting; the frame resolver is initialised before rotation starts.
                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    Logger.d(this@FlexiVideoComponent.javaClass.simpleName, "onPlayerError $error, lets fallback to MC")
                    releaseExo()
                    setupFramesMode()
                    viewModel.initFrameResolver()
                    viewModel.startRotatingFrames()
                }
            })

            // Only loop true repeats; false or null plays once.
            player.repeatMode = if (viewModel.model.loop == true) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            player.setVideoTextureView(textureView)
            // Preparing does not start playback; playWhenReady is set on attach or play() is
            // called in onReady.
            player.prepare()
        }
    }

    /**
     * Recomputes the playing state from the player and forwards it with position and duration;
     * e.g. ready but paused maps to NOT_PLAYING.
     */
    private fun updateVideoState() {
        val exoPlayer = playerInternal ?: return

        val videoState = if (exoPlayer.playbackState == Player.STATE_READY && exoPlayer.isPlaying) {
            FlexiVideoViewModel.VideoState.PLAYING
        } else {
            FlexiVideoViewModel.VideoState.NOT_PLAYING
        }

        // Unlocks on the first READY; the isLocked check keeps later state changes from unlocking
        // again.
        if (exoPlayer.playbackState == Player.STATE_READY && childContentState.isLocked()) {
            IFlexiWaitable.tryUnlock(childContentState)
        }
        Logger.d(javaClass.simpleName, "updateVideoState $videoState")
        viewModel.onVideoStateChanged(videoState, exoPlayer.currentPosition, exoPlayer.duration)
    }


    /**
     * The texture fills the aspect-ratio layout, which is centred in its parent; FIT letterboxes,
     * other modes fill, and non-basic designs keep the default resize mode.
     */
    private fun setupTextureView(flexiDesign: BaseFlexiDesign) {
        childComponent.addView(textureView)
        textureView.updateLayoutParams<FrameLayout.LayoutParams> {
            this.height = FrameLayout.LayoutParams.MATCH_PARENT
            this.width = FrameLayout.LayoutParams.MATCH_PARENT
            this.gravity = Gravity.CENTER
        }

        childComponent.updateLayoutParams<FrameLayout.LayoutParams> {
            this.gravity = Gravity.CENTER
        }

        if (flexiDesign is FlexiDesignBasic) {
            childComponent.resizeMode =
                if (flexiDesign.flexiVideoMode == FlexiVideoMode.FIT) {
                    AspectRatioFrameLayout.RESIZE_MODE_FIT
                } else {
                    AspectRatioFrameLayout.RESIZE_MODE_FILL
                }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        playerInternal?.let {
            // Volume is set only when the player advertises the set-volume command.
            if (it.availableCommands.contains(Player.COMMAND_SET_VOLUME)) {
                it.volume = viewModel.requiredSoundLevel
            }

            // Plays on readiness unless the start is deferred to onReady.
            it.playWhenReady = ignoreWaitOnReady || !waitOnReady
        }
        // Called in either mode when not waiting.
        if (ignoreWaitOnReady || !waitOnReady) {
            viewModel.startRotatingFrames()
        }

        lifecycleScope.launch {
            if (!waitOnReady) {
                viewModel.onShown()
            }
        }
    }

    override fun onDetachedFromWindow() {
        // The view model is released before the player, and both before the superclass detach.
        viewModel.release()
        releaseExo()
        super.onDetachedFromWindow()
    }

    /**
     * Clearing the field makes later listener callbacks and lifecycle calls skip the player.
     */
    private fun releaseExo() {
        playerInternal?.release()
        playerInternal = null
    }
}
