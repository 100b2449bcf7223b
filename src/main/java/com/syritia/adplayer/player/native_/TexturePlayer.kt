/*
 * A TextureView that plays one video through an Android MediaPlayer and draws its frames on a
 * Surface wrapped around the view's SurfaceTexture. setVideoURI stores the source and calls
 * openVideo, which discards any earlier player, requests audio focus and builds a new MediaPlayer
 * that prepares asynchronously. The private listeners then move the observable current state and
 * apply any seek that was deferred. Two states are kept side by side: mCurrentState is what the
 * player is doing, and mTargetState is what the caller last asked for, which lets start() or
 * pause() issued too early be honoured once preparation finishes or a surface appears. The
 * SurfaceTextureListener recreates or drops the Surface as the view's texture comes and goes;
 * completion, stopPlayback and suspend tear the player down.
 */
package com.syritia.adplayer.player.native_

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.opengl.EGL14
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.MediaController
import com.syritia.adplayer.player.web.NativePlayerState
import com.syritia.adplayer.player.web.NativeVideoPlayer
import com.syritia.adplayer.utils.TIME_TO_AVOID_ANR_MILLI
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.platform.logw
import java.io.IOException
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Implements MediaPlayerControl so a MediaController can drive it, and NativeVideoPlayer so
 * callers can observe the player through the read-only state flow.
 */
class TexturePlayer(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : TextureView(context, attrs, defStyle), MediaController.MediaPlayerControl, NativeVideoPlayer {

    private val TAG = TexturePlayer::class.simpleName.toString()
    /**
     * The actual player state, written by the MediaPlayer callbacks and by the control methods;
     * callers see it only through state.
     */
    private val mCurrentState =
        MutableStateFlow<NativePlayerState>(NativePlayerState.Idle)
    override val state: StateFlow<NativePlayerState> = mCurrentState
    /**
     * The requested state, kept apart from the actual one. openVideo calls release(false), which
     * leaves it as it is, so a start() made before or during preparation still makes the prepared
     * listener begin playback.
     */
    private var mTargetState: NativePlayerState = NativePlayerState.Idle

    // All the stuff we need for playing and showing a video
    var mSurface: Surface? = null
    private var mMediaPlayer: MediaPlayer? = null
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var mUri: Uri? = null
    private var mHeaders: Map<String, String>? = null
    /**
     * Zero means no pending seek, so a deferred seek to position 0 cannot be told apart from none.
     * It is applied by the prepared listener and by the size-changed callback.
     */
    private var mSeekWhenPrepared = 0 // recording the seek position while preparing
    private var mCanPause = false
    private var mCanSeekBack = false
    private var mCanSeekForward = false

    /**
     * Position saved by pause(); onSurfaceTextureAvailable seeks back to it when a paused player
     * gets a new surface, so the correct frame can be shown again.
     */
    private var lastPosition = 0

    /** The volume (0 to 1) set by setVolume(); each player that openVideo() makes takes it. */
    private var mVolume = 1f

    /** Whether audio focus is requested while playing. */
    private var mShouldRequestAudioFocus = true

    /** The [AudioAttributes] to use when requesting audio focus. */
    private val audioAttributes: AudioAttributes by lazy {
        AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .build()
    }

    /** The [AudioFocusRequest] to use when requesting audio focus. */
    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * The caller's listeners below are forwarded to from the private MediaPlayer listeners; each
     * is optional.
     */
    private var mOnPreparedListener: MediaPlayer.OnPreparedListener? = null

    private var mOnCompletionListener: MediaPlayer.OnCompletionListener? = null

    private var mOnErrorListener: MediaPlayer.OnErrorListener? = null

    private var mOnInfoListener: MediaPlayer.OnInfoListener? = null

    /**
     * Reset to 0 by every openVideo and updated by mBufferingUpdateListener; getBufferPercentage
     * reports it only while a player exists.
     */
    private var mCurrentBufferPercentage = 0
    /**
     * Zero means no session is known yet. The first session id obtained, from openVideo or
     * getAudioSessionId, is assigned to every later player, so the id stays the same across
     * reopens.
     */
    private var mAudioSession = 0

    /**
     * Keeps mSurface in step with the view's SurfaceTexture and resumes playback when a texture
     * becomes usable.
     */
    private val mSurfaceTextureListener: SurfaceTextureListener = object : SurfaceTextureListener {

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            // Resumes only when the caller wants playback and the new size is non-empty; a
            // deferred seek is applied before starting.
            val isValidState = (mTargetState is NativePlayerState.Playing)
            val hasValidSize = width > 0 && height > 0
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared)
                }
                start()
            }
        }

        // Called on the UI thread each time the texture becomes usable, for example when the view
        // is attached again after being detached.
        override fun onSurfaceTextureAvailable(s: SurfaceTexture, width: Int, height: Int) {
            log(TAG,"onSurfaceTextureAvailable() called with: surface = $s, width = $width, height = $height (current=${mCurrentState.value}, target=$mTargetState)")
            try {
                // The old Surface is released only at the end, after the branches below have had a
                // chance to point the player at the new one.
                val oldSurface: Surface? = mSurface
                // creating the surface is bounded by a timeout; give up when it doesn't finish
                val newSurface: Surface? = try {
                    runBlocking {
                        withTimeout(TIME_TO_AVOID_ANR_MILLI) {
                            Surface(s)
                        }
                    }
                } catch (e: TimeoutCancellationException) {
                    null
                }
                if (newSurface == null) {
                    return
                }
                mSurface = newSurface

                // Starts when the player is prepared and the caller has not paused, or when it was
                // already playing; start() attaches the new surface. In the other case, for
                // example a player paused at 12 340 ms, the player seeks to the sync frame nearest
                // 12 340 ms and takes the surface without starting, so a still frame can be shown.
                if ((state.value is NativePlayerState.Prepared && mTargetState !is NativePlayerState.Paused) || state.value is NativePlayerState.Playing) {
                    start()
                } else if (state.value !is NativePlayerState.Playing) {
                    mMediaPlayer?.seekTo(lastPosition.toLong(), MediaPlayer.SEEK_CLOSEST_SYNC)
                    mMediaPlayer?.setSurface(mSurface)
                }
                oldSurface?.release()
            } catch (ie: Throwable) {
                loge(TAG, "onSurfaceTextureAvailable", ie)
            }
        }

        // The surface is detached from the player before the Surface is released, so the player is
        // never left holding a released surface; returning true lets the TextureView free the
        // texture itself.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            // Returning true lets TextureView release the SurfaceTexture; the wrapping Surface is
            // released here.
            try {
                mMediaPlayer?.setSurface(null)
            } catch (ise: Throwable) {
                loge(TAG, "onSurfaceTextureDestroyed", ise)
            }
            mSurface?.release()
            mSurface = null
            return true
        }

        // Frames need no handling here; the player renders into the texture directly.
        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        }
    }

    /**
     * Registers the texture listener and makes the view focusable so it can take key focus.
     */
    init {
        surfaceTextureListener = mSurfaceTextureListener
        isFocusable = true
        isFocusableInTouchMode = true
        // The posted block runs later on the UI thread. If the texture was already available and
        // no Surface exists yet, it wraps the texture in one, bounded by the same timeout as in
        // onSurfaceTextureAvailable.
        post {
            try {
                runBlocking {
                    withTimeout(TIME_TO_AVOID_ANR_MILLI) {
                        // pick up a surface texture that was already available
                        if (isAvailable && mSurface == null) {
                            surfaceTexture?.let { mSurface = Surface(it) }
                        }
                    }
                }
            } catch (e: TimeoutCancellationException) {
            }
        }
    }

    /**
     * Stores the reported video size. A 0×0 report is ignored; otherwise the texture buffer is
     * resized to the video resolution and a layout pass is requested, so onMeasure recomputes the
     * aspect ratio.
     */
    private val mSizeChangedListener =
        MediaPlayer.OnVideoSizeChangedListener { mp, _, _ ->
            try {
                mVideoWidth = mp?.videoWidth ?: 0
                mVideoHeight = mp?.videoHeight ?: 0
                if (mVideoWidth != 0 && mVideoHeight != 0) {
                    if (isAvailable) {
                        surfaceTexture?.setDefaultBufferSize(mVideoWidth, mVideoHeight)
                        requestLayout()
                    }
                }
            } catch (ise: IllegalStateException) {
                loge(
                    TAG,
                    "Unable to get player size in state ${mCurrentState.value}",
                    ise
                )
            } catch (ise: Throwable) {
                loge(
                    TAG,
                    "Unable to get player size in state ${mCurrentState.value}",
                    ise
                )
            }
        }

    /**
     * Runs once prepareAsync finishes. It marks the player as pausable and seekable, sizes the
     * texture buffer and then moves the current state to Prepared.
     */
    private val mPreparedListener =
        MediaPlayer.OnPreparedListener { mp ->
            try {
                mCanPause = true
                mCanSeekBack = true
                mCanSeekForward = true

                mVideoWidth = mp?.videoWidth ?: 0
                mVideoHeight = mp?.videoHeight ?: 0
                if (mVideoWidth != 0 && mVideoHeight != 0) {
                    if (isAvailable) {
                        surfaceTexture?.setDefaultBufferSize(mVideoWidth, mVideoHeight)
                    }
                }

                // Prepared must be set before seekTo: with a surface present, isInPlaybackState is
                // then true and the seek reaches the player. Without a surface, seekTo stores the
                // position as pending again.
                mCurrentState.value = NativePlayerState.Prepared
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared)
                }
                // The caller's prepared listener is notified before any automatic start below.
                if (mMediaPlayer != null && mOnPreparedListener != null) {
                    mOnPreparedListener?.onPrepared(mMediaPlayer)
                }

                //start video automatisch als surface bereits existiert
                if (mTargetState is NativePlayerState.Playing && mCurrentState.value !is NativePlayerState.Playing && mSurface != null) {
                    start()
                }
            } catch (ise: IllegalStateException) {
                loge(
                    TAG,
                    "Unable to react to prepared in state ${mCurrentState.value}",
                    ise
                )
            } catch (ise: Throwable) {
                loge(
                    TAG,
                    "Unable to react to prepared in state ${mCurrentState.value}: ${ise.message}"
                )
            }
        }

    /**
     * Both states become PlaybackCompleted and the caller is told. releaseResources then calls
     * release(true), which sets both states to Idle, so observers of state see PlaybackCompleted
     * followed by Idle.
     */
    private val mCompletionListener =
        MediaPlayer.OnCompletionListener {
            mCurrentState.value = NativePlayerState.PlaybackCompleted
            mTargetState = NativePlayerState.PlaybackCompleted
            if (mOnCompletionListener != null && mMediaPlayer != null && mOnCompletionListener != null) {
                mOnCompletionListener?.onCompletion(mMediaPlayer)
            }
            releaseResources()
        }

    /**
     * Forwards to the caller's listener and returns true in every case, reporting the info as
     * handled.
     */
    private val mInfoListener =
        MediaPlayer.OnInfoListener { mediaPlayer, what, extra ->
            if (mOnInfoListener != null && mediaPlayer != null && mOnInfoListener != null) {
                mOnInfoListener!!.onInfo(mediaPlayer, what, extra)
            }
            true
        }

    /**
     * Both states become Error, carrying the two codes; for example, the calls made from openVideo
     * produce "Error: 1,0". Returning true tells MediaPlayer the error was handled, so it does not
     * go on to call the completion listener. The player passed to the caller may be null when this
     * runs before a player exists.
     */
    private val mErrorListener =
        MediaPlayer.OnErrorListener { _, frameworkErr, implErr: Int ->
            val msg = "Error: $frameworkErr,$implErr"
            log(TAG, msg)
            mCurrentState.value = NativePlayerState.Error(msg)
            mTargetState = NativePlayerState.Error(msg)

            if (mOnErrorListener != null && mOnErrorListener != null) {
                mOnErrorListener!!.onError(mMediaPlayer, frameworkErr, implErr)
            }
            true
        }
    private val mBufferingUpdateListener =
        MediaPlayer.OnBufferingUpdateListener { _, percent: Int ->
            mCurrentBufferPercentage = percent
        }

    /**
     * Fits the view to the video's aspect ratio within the measure specs; before the video size is
     * known it uses the default size. Integer division truncates, as in this example: a 1920×1080
     * video with exact 1000×1000 specs gives 1920·1000 > 1000·1080, so height becomes
     * 1000·1080/1920 = 562.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = getDefaultSize(mVideoWidth, widthMeasureSpec)
        var height = getDefaultSize(mVideoHeight, heightMeasureSpec)
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
            val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
            val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
            val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize
                height = heightSpecSize
                if (mVideoWidth * height < width * mVideoHeight) {
                    // image too wide, correcting
                    width = height * mVideoWidth / mVideoHeight
                } else if (mVideoWidth * height > width * mVideoHeight) {
                    // image too tall, correcting
                    height = width * mVideoHeight / mVideoWidth
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                width = widthSpecSize
                // Example: an exact width of 720 with at most 300 in height gives 720·1080/1920 =
                // 405, which is capped to 300, so the ratio is not kept.
                height = width * mVideoHeight / mVideoWidth
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    height = heightSpecSize
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                height = heightSpecSize
                width = height * mVideoWidth / mVideoHeight
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    width = widthSpecSize
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                width = mVideoWidth
                height = mVideoHeight
                // The two caps run in order, so after the width cap the height is recomputed from
                // the capped width and ends up no larger than the video height.
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // too tall, decrease both width and height
                    height = heightSpecSize
                    width = height * mVideoWidth / mVideoHeight
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // too wide, decrease both width and height
                    width = widthSpecSize
                    height = width * mVideoHeight / mVideoWidth
                }
            }
        }
        setMeasuredDimension(width, height)
    }

    /**
     * Reports a fixed class-name string instead of the runtime class name.
     */
    override fun onInitializeAccessibilityEvent(event: AccessibilityEvent) {
        super.onInitializeAccessibilityEvent(event)
        event.className = "com.syritia.adplayer.player.native.TexturePlayer"
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        info.className = "com.syritia.adplayer.player.native.TexturePlayer"
    }

    /**
     * Sets video path.
     *
     * @param path the path of the video.
     */
    fun setVideoPath(path: String?) {
        setVideoURI(Uri.parse(path))
    }

    /**
     * Sets video URI.
     *
     * @param uri the URI of the video.
     */
    fun setVideoURI(uri: Uri?) {
        setVideoURI(uri, null)
    }

    /**
     * Releases the Surface first and then the player through release(true), which also clears the
     * target state; every exception is swallowed.
     */
    fun releaseResources() {
        log(TAG, "releaseResources() called")
        try {
            if (mSurface != null) {
                mSurface!!.release()
                mSurface = null
            }
            release(true)
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Sets video URI using specific headers.
     *
     * @param uri     the URI of the video.
     * @param headers the headers for the URI request.
     */
    fun setVideoURI(uri: Uri?, headers: Map<String, String>?) {
        // A new source drops any deferred seek. openVideo only starts an asynchronous prepare, and
        // layout and redraw are requested because the video size may change.
        log(TAG, "setVideoURI() called with: uri = $uri, headers = $headers")
        mUri = uri
        mHeaders = headers
        mSeekWhenPrepared = 0
        openVideo()
        requestLayout()
        invalidate()
    }

    /**
     * Stops and releases the player, sets both states to Idle and gives up audio focus, then
     * paints the surface black even when no player existed.
     */
    fun stopPlayback() {
        log(TAG, "stopPlayback() called")
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer?.stop()
                mMediaPlayer?.release()
                mMediaPlayer = null
                mCurrentState.value = NativePlayerState.Idle
                mTargetState = NativePlayerState.Idle
                if (mShouldRequestAudioFocus) {
                    val audioManager =
                        context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    audioFocusRequest?.apply { audioManager.abandonAudioFocusRequest(this) }
                }
            }
            clearSurface()
        } catch (ex: Throwable) {
            loge(TAG, "stopPlayback", ex)
        }
    }

    /**
     * Clears whatever the surface last showed. It binds a temporary EGL context to mSurface, fills
     * it with opaque black, shows that frame and then tears all EGL objects down again. It does
     * nothing without a surface.
     */
    private fun clearSurface() {
        if (mSurface == null) {
            return
        }

        val egl = EGLContext.getEGL() as EGL10
        val eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        egl.eglInitialize(eglDisplay, null)

        // Attribute pairs are read up to the first EGL_NONE: 8 bits for each of red, green, blue
        // and alpha, renderable with OpenGL ES 2.
        val confAttr = intArrayOf(EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_ALPHA_SIZE, 8,
            EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE, 0,
            EGL10.EGL_NONE
        )
        val eglConfigs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        // Only the first matching config is asked for and used.
        egl.eglChooseConfig(eglDisplay, confAttr, eglConfigs, 1, numConfigs)
        val eglConfig = eglConfigs[0]

        val ctxAttrib = intArrayOf(
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL10.EGL_NONE
        )
        val eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, ctxAttrib)

        val surfaceAttr = intArrayOf(EGL10.EGL_NONE)
        val eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, mSurface, surfaceAttr)

        // The context must be current on this surface before the GLES calls below take effect on
        // it.
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)

        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        egl.eglSwapBuffers(eglDisplay, eglSurface)

        // Teardown runs in reverse: destroy the window surface, unbind, destroy the context,
        // terminate the display.
        egl.eglDestroySurface(eglDisplay, eglSurface)
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        egl.eglDestroyContext(eglDisplay, eglContext)
        egl.eglTerminate(eglDisplay)
    }

    /**
     * Needs a URI first; without one it returns before anything is released.
     */
    private fun openVideo() {
        if (mUri == null) {
            // not ready for playback
            return
        }

        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        release(false)
        try {
            // A new focus request is built on every open. Denied focus is only logged and playback
            // goes on; an exception sends MEDIA_ERROR_UNKNOWN to mErrorListener instead.
            if (mShouldRequestAudioFocus) {
                val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioFocusRequest = AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener { i ->
                        log(TAG, "audiofocus changed to $i")
                    }
                    .setAcceptsDelayedFocusGain(false)
                    .setAudioAttributes(audioAttributes)
                    .build()
                audioFocusRequest?.apply {
                    val result = audioManager.requestAudioFocus(this)
                    if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        logw(TAG, "openVideo: audio focus request failed (${result})")
                    }
                }
            }
        } catch (t: Throwable) {
            loge(TAG, "Unable to get audio focus: ${t.message}", t)
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        }

        try {
            mMediaPlayer = MediaPlayer()
            // Reuses the known audio session, or records the new player's session the first time.
            if (mAudioSession != 0) {
                mMediaPlayer?.audioSessionId = mAudioSession
            } else {
                mAudioSession = mMediaPlayer?.audioSessionId ?: 0
            }
            mMediaPlayer?.setOnPreparedListener(mPreparedListener)
            mMediaPlayer?.setOnVideoSizeChangedListener(mSizeChangedListener)
            mMediaPlayer?.setOnCompletionListener(mCompletionListener)
            mMediaPlayer?.setOnErrorListener(mErrorListener)
            mMediaPlayer?.setOnInfoListener(mInfoListener)
            mMediaPlayer?.setOnBufferingUpdateListener(mBufferingUpdateListener)
            mCurrentBufferPercentage = 0

            if (mUri != null) {
                mMediaPlayer?.setDataSource(context.applicationContext, mUri!!, mHeaders)
            }

            // Every new player gets the shared audio attributes, the last volume passed to
            // setVolume, and keeps the screen on while playing.
            mMediaPlayer?.setAudioAttributes(audioAttributes)
            mMediaPlayer?.setVolume(mVolume, mVolume)
            mMediaPlayer?.setScreenOnWhilePlaying(true)
            // prepareAsync returns at once; the work continues in mPreparedListener, or in
            // mErrorListener on failure.
            mMediaPlayer?.prepareAsync()

            // we don't set the target state here either, but preserve the
            // target state that was there before.

            mCurrentState.value = NativePlayerState.Preparing
        } catch (ex: IOException) {
            // The specific message set here is replaced right away, because mErrorListener writes
            // Error("Error: 1,0") to both states. Every branch therefore ends with the target
            // state set to Error as well.
            val errmsg = "Unable to open content: $mUri"
            logw(TAG, errmsg, ex)
            mCurrentState.value = NativePlayerState.Error(errmsg)
            mTargetState = NativePlayerState.Error(errmsg)
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        } catch (ex: IllegalArgumentException) {
            val errmsg = "Unable to open content: $mUri"
            logw(TAG, errmsg, ex)
            mCurrentState.value = NativePlayerState.Error(errmsg)
            mTargetState = NativePlayerState.Error(errmsg)
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        } catch (ise: IllegalStateException) {
            val errmsg = "Unable to render in state ${mCurrentState.value}"
            loge(TAG, errmsg, ise)
            mCurrentState.value = NativePlayerState.Error(errmsg)
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        } catch (ise: Throwable) {
            val errmsg = "Unable to open content: $mUri: ${ise.message}"
            loge(TAG, errmsg)
            mCurrentState.value = NativePlayerState.Error(errmsg)
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        }
    }

    /**
     * Register a callback to be invoked when the media file
     * is loaded and ready to go.
     *
     * @param l The callback that will be run
     */
    fun setOnPreparedListener(l: MediaPlayer.OnPreparedListener?) {
        // Stored until a player reports it is prepared; null removes the callback.
        mOnPreparedListener = l
    }

    /**
     * Register a callback to be invoked when the end of a media file
     * has been reached during playback.
     *
     * @param l The callback that will be run
     */
    fun setOnCompletionListener(l: MediaPlayer.OnCompletionListener?) {
        mOnCompletionListener = l
    }

    /**
     * Register a callback to be invoked when an error occurs
     * during playback or setup.
     *
     * @param l The callback that will be run
     */
    fun setOnErrorListener(l: MediaPlayer.OnErrorListener?) {
        mOnErrorListener = l
    }

    /**
     * With false, as openVideo and suspend pass, the requested state survives, so a later prepare
     * can still honour it. Exceptions from reset or release are ignored, and the player reference
     * is cleared either way.
     */
    private fun release(cleartargetstate: Boolean) {
        try {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer?.reset()
                    mMediaPlayer?.release()
                } catch (ignore: Throwable) {
                }

                mMediaPlayer = null
                mCurrentState.value = NativePlayerState.Idle
                if (cleartargetstate) {
                    mTargetState = NativePlayerState.Idle
                }
                if (mShouldRequestAudioFocus) {
                    val audioManager =
                        context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    audioFocusRequest?.apply { audioManager.abandonAudioFocusRequest(this) }
                }
            }
        } catch (t: Throwable) {
            loge(TAG, "release: ignore", t)
        }
    }

    /**
     * Setting the target to Playing even when the player cannot start yet lets the prepared
     * listener or the surface callback start it later. When it can start, the current surface is
     * attached first.
     */
    override fun start() {
        log(TAG, "start() called")
        try {
            if (isInPlaybackState()) {
                mMediaPlayer?.setSurface(mSurface)
                mMediaPlayer?.start()
                mCurrentState.value = NativePlayerState.Playing
            }
            mTargetState = NativePlayerState.Playing
        } catch (ise: IllegalStateException) {
            loge(TAG, "start: invalid state ${mCurrentState.value}", ise)
        } catch (ise: Throwable) {
            loge(TAG, "start: ${ise.message}")
        }
    }

    /**
     * Pauses only a player that is actually playing and saves its position for surface recreation.
     * The target becomes Paused in every case, so a prepared player is not started when its
     * surface appears.
     */
    override fun pause() {
        log(TAG, "pause() called")
        try {
            if (isInPlaybackState()) {
                if ((mMediaPlayer?.isPlaying == true)) {
                    mMediaPlayer?.pause()
                    mCurrentState.value = NativePlayerState.Paused
                    lastPosition = mMediaPlayer?.currentPosition ?: 0
                }
            }
            mTargetState = NativePlayerState.Paused
        } catch (ise: IllegalStateException) {
            loge(TAG, "pause: invalid state ${mCurrentState.value}", ise)
        } catch (ise: Throwable) {
            loge(TAG, "start: ${ise.message}")
        }
    }

    /**
     * The value is kept for later players, and an IllegalStateException from the current player is
     * only logged.
     */
    fun setVolume(volume: Float) {
        log(TAG, "setVolume() called with: volume = $volume")
        mVolume = volume
        try {
            mMediaPlayer?.setVolume(volume, volume)
        } catch (ise: IllegalStateException) {
            loge(TAG, "setVolume: invalid state ${mCurrentState.value}", ise)
        }
    }

    /*
    * Release the media player in any state.
    */
    fun suspend() {
        // Releases the player but keeps the requested state.
        release(false)
    }

    /**
     * Returns -1 when no surface is available, when the player is not in a playable state, or when
     * the query throws.
     */
    override fun getDuration(): Int {
        var result = -1
        try {
            if (isInPlaybackState()) {
                result = mMediaPlayer?.duration ?: -1
            }
        } catch (iae: Throwable) {
        }
        return result
    }

    /**
     * Returns 0 in the same cases in which getDuration returns -1.
     */
    override fun getCurrentPosition(): Int {
        var result = 0
        try {
            if (isInPlaybackState()) {
                result = mMediaPlayer?.currentPosition ?: 0
            }
        } catch (iae: Throwable) {
        }
        return result
    }

    /**
     * When the player cannot be driven yet, the position is stored and applied after prepare or a
     * surface size change; a direct seek clears any stored one.
     */
    override fun seekTo(msec: Int) {
        log(TAG, "seekTo() called with: msec = $msec")
        try {
            if (isInPlaybackState()) {
                mMediaPlayer?.seekTo(msec)
                mSeekWhenPrepared  = 0
            } else {
                mSeekWhenPrepared = msec
            }
        } catch (e: Throwable) {
            loge(TAG, "seekTo: seekTo($msec) failed: ${e.message}", e)
        }
    }

    /**
     * Any exception from the player is taken as not playing.
     */
    override fun isPlaying(): Boolean {
        try {
            if (isInPlaybackState()) {
                if (mMediaPlayer?.isPlaying == true) {
                    return  true
                }
            }
        } catch (t: Throwable) {
        }
        return false
    }

    override fun getBufferPercentage(): Int {
        return if (mMediaPlayer != null) {
            mCurrentBufferPercentage
        } else 0
    }

    override fun canPause(): Boolean {
        return mCanPause
    }

    override fun canSeekBackward(): Boolean {
        return mCanSeekBack
    }

    override fun canSeekForward(): Boolean {
        return mCanSeekForward
    }

    /**
     * If no session exists yet, a player is created only to obtain an id and released at once. The
     * id is kept, and openVideo assigns it to the next real player. Returns -1 if this fails.
     */
    override fun getAudioSessionId(): Int {
        var result = -1
        try {
            if (mAudioSession == 0) {
                val throwawayPlayer = MediaPlayer()
                mAudioSession = throwawayPlayer.audioSessionId
                throwawayPlayer.release()
            }
            result = mAudioSession
        } catch (ignore: Throwable) {
        }
        return result
    }

    /**
     * True only with a player, a surface, and a state other than Error, Idle or Preparing. Start,
     * pause, seek and the position queries all depend on it, so without a surface they defer or
     * return their defaults.
     */
    fun isInPlaybackState(): Boolean {
        return mMediaPlayer != null && (mCurrentState.value !is NativePlayerState.Error) && (mCurrentState.value !is NativePlayerState.Idle) &&
                (mCurrentState.value !is NativePlayerState.Preparing) && (mSurface != null)
    }

}
