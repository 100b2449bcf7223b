package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.VelbeVel
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelCallback
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig
import am.mediastre.mediastreamplatformsdkandroid.R
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.viewpager.ViewPagerMediaAdapter
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.MediaItem
import androidx.viewpager2.widget.ViewPager2

/**
 * ReelsV2Handler - Handler for Reels V2 feature
 *
 * External module interface for activating/deactivating the Reels V2 player,
 * based on a ViewPager2 implementation.
 * 
 * Implements DefaultLifecycleObserver to handle lifecycle events:
 * - ON_PAUSE: Called when app goes to background (user presses home/lock screen)
 * - ON_RESUME: Called when app returns to foreground
 */
class ReelsV2Handler(private val context: Context, private val parentPlayer: VelbeVel) : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "ReelsV2Handler"
    }

    private var viewPager: ViewPager2? = null
    private var adapter: ViewPagerMediaAdapter? = null
    private var contentManager: ReelsContentManager? = null
    private var callbacks: List<VelbeVelCallback?>? = null
    private var lifecycleOwner: androidx.lifecycle.LifecycleOwner? = null
    private val mediaProvider = DynamicMediaProvider()
    // Pending delayed auto-play of the current player
    private var pendingAutoPlayRunnable: Runnable? = null

    /**
     * Activates the Reels V2 player with the given configuration
     *
     * @param initialConfig Initial configuration (first video/media to show).
     * @param containerView The ViewGroup where the ReelsV2 player will be added
     * @param msConfig Configuration used for fetching subsequent content
     * @param playerCallbacks Optional list of callbacks for player events
     */
    fun activate(initialConfig: ConfigMain, containerView: ViewGroup, msConfig: VelbeVelConfig? = null, playerCallbacks: List<VelbeVelCallback?>? = null) {
        // Any failure during setup is logged and swallowed, so steps that already ran (such as
        // observer registration) stay in effect.
        try {
            // Lock phone orientation to portrait for fullscreen player
            (containerView.context as? Activity)?.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            // Setup lifecycle observer
            if (context is androidx.lifecycle.LifecycleOwner) {
                // addObserver replays the events up to the owner's current state. At this point
                // adapter is still null, so a replayed onResume does nothing.
                lifecycleOwner = context
                context.lifecycle.addObserver(this)
            } else if (containerView.context is androidx.lifecycle.LifecycleOwner) {
                // If neither context is a LifecycleOwner, nothing is registered, and pause/resume
                // happen only through the public methods.
                lifecycleOwner = containerView.context as androidx.lifecycle.LifecycleOwner
                lifecycleOwner?.lifecycle?.addObserver(this)
            }

            callbacks = playerCallbacks

            // Copy of msConfig without its accessToken, used for content requests
            val msConfigForContent = msConfig?.let {
                // The token is cleared only on the copy used for content requests, not on msConfig
                // itself. The elvis branch below is reached only when msConfig is null, so it
                // yields null.
                it.copy().also { mc -> mc.accessToken = null }
            } ?: msConfig

            // Resolve base mediaId once
            val baseMediaId = msConfig?.id ?: ""

            // Get configuration values from ConfigMain
            val preload = initialConfig.player?.reels?.preload ?: 2
            // A missing value defaults to 2, which matches the cap applied to offscreenPageLimit
            // below.
            val keepInMemory = initialConfig.player?.reels?.keepInMemory ?: 2
            val adPlacement = initialConfig.player?.reels?.ads

            // Create initial reel item from config
            Log.w(TAG, "ANALYTICSREEL: Using msConfig | trackEnable=${msConfig?.trackEnable}")

            // The initial item must be in mediaProvider before the content manager and adapter,
            // which both read from it, are built.
            val initialItem = createReelItemFromConfig(initialConfig, baseMediaId, msConfigForContent, msConfig?.playerId)

            mediaProvider.addItem(initialItem)

            // Pass players config to contentManager so new items use the same config
            contentManager = ReelsContentManager(
                context,
                msConfig?.playerId ?: "",
                parentPlayer.EMBED_HOST,
                mediaProvider,
                adPlacement,
                msConfigForContent,
                preload
            )

            // Inflate layout
            val inflater = LayoutInflater.from(context)
            // attachToRoot is false because the view is added to the container later, after its
            // previous children are removed.
            val reelsView = inflater.inflate(R.layout.reelsv2_view_pager, containerView, false)

            // Find ViewPager2
            val viewPager = reelsView.findViewById<ViewPager2>(R.id.viewPager)

            // Configure ViewPager2 for vertical scrolling (Reels behavior)
            viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
            // The page limit is capped at 2 even when keepInMemory is larger. For example,
            // keepInMemory = 5 still keeps only 2 pages on each side. ViewPager2 accepts only
            // values >= 1 or its default of -1, so values below 1 use that default.
            viewPager.offscreenPageLimit = if (keepInMemory < 1) ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT else minOf(keepInMemory, 2)

            // Create adapter
            adapter = ViewPagerMediaAdapter(
                mediaProvider = mediaProvider,
                contentManager = contentManager!!,
                context = context,
                preload = preload,
                backToLoadMore = 6,
                keepInMemory = keepInMemory,
                callbacks = callbacks,
                autoplay = msConfig?.autoplay ?: true,
                ppid = parentPlayer.PPID,
                onBackPressed = {
                    parentPlayer.dismissButton()
                }
            )

            // Ad completed: swipe to the next item. Stale callbacks are ignored (the item may
            // have been removed by onAdFailed, or the page may have been scrolled away).
            adapter?.setOnAdComplete { position, itemId ->
                viewPager.postDelayed({
                    // The item is resolved by id first. The callback position is used only if the
                    // id is gone and the position is still in range; otherwise -1 blocks the
                    // swipe.
                    val itemCount = mediaProvider.getItemCount()
                    val resolvedPosition = mediaProvider.getItemPositionById(itemId)
                        ?: position.takeIf { it in 0 until itemCount }
                        ?: -1
                    val currentPosition = viewPager.currentItem
                    val currentItem = mediaProvider.getReelItem(currentPosition)
                    // The swipe happens only if the visible page is still that same ad. A user
                    // scroll or a removal during the 300 ms delay turns the callback into a no-op.
                    val shouldSwipe = resolvedPosition != -1 &&
                        currentPosition == resolvedPosition &&
                        currentItem?.id == itemId &&
                        currentItem.isAd
                    if (!shouldSwipe) {
                        android.util.Log.w(TAG, "[Reels Ad] Ignoring stale onAdComplete callback: callbackPos=$position, resolvedPos=$resolvedPosition, currentPos=$currentPosition, itemId=$itemId, currentId=${currentItem?.id}")
                        return@postDelayed
                    }

                    val next = currentPosition + 1
                    // On the last item there is nowhere to go, so the finished ad stays on screen.
                    if (next < itemCount) {
                        // All players are paused first, so the outgoing page does not keep playing
                        // while the smooth scroll runs.
                        adapter?.pauseAllPlayers()
                        android.util.Log.w(TAG, "[Reels Ad] onAdComplete: position=$currentPosition -> swipe to $next (itemCount=$itemCount)")
                        viewPager.setCurrentItem(next, true)
                    } else {
                        android.util.Log.w(TAG, "[Reels Ad] onAdComplete: position=$currentPosition, no next (itemCount=$itemCount), staying")
                    }
                }, 300)
            }
            // Ad failed: remove that ad item from the list so it is not shown. The item is
            // resolved by its id, since the callback position may be outdated.
            adapter?.setOnAdFailed { callbackPosition, itemId ->
                viewPager.postDelayed({
                    val currentItemCountAtFailTime = mediaProvider.getItemCount()
                    val resolvedPosition = mediaProvider.getItemPositionById(itemId)
                    // A null position means the item was already removed, for example by an
                    // earlier failure callback for the same ad.
                    if (resolvedPosition == null) {
                        android.util.Log.w(TAG, "[Reels Ad] onAdFailed ignored: item already gone | callbackPos=$callbackPosition itemId=$itemId itemCount=$currentItemCountAtFailTime")
                        return@postDelayed
                    }

                    // Ensure we still target the same ad instance
                    val resolvedItem = mediaProvider.getReelItem(resolvedPosition)
                    // Removal proceeds only if the resolved item is still this ad, because
                    // positions may have shifted since the callback was queued.
                    if (resolvedItem?.id != itemId || resolvedItem.isAd != true) {
                        android.util.Log.w(TAG, "[Reels Ad] onAdFailed ignored: resolved item mismatch | callbackPos=$callbackPosition resolvedPos=$resolvedPosition itemId=$itemId resolvedId=${resolvedItem?.id} isAd=${resolvedItem?.isAd}")
                        return@postDelayed
                    }

                    adapter?.pauseAllPlayers()
                    android.util.Log.w(TAG, "[Reels Ad] onAdFailed: removing ad at resolvedPos=$resolvedPosition (callbackPos=$callbackPosition itemCount=$currentItemCountAtFailTime)")
                    adapter?.removeItemAt(resolvedPosition)

                    val currentItemCount = mediaProvider.getItemCount()
                    if (currentItemCount <= 0) return@postDelayed
                    val currentPosition = viewPager.currentItem
                    // Clamp the page after the list shrinks. For example, with 5 items, showing
                    // index 4 (the ad) and then removing it leaves 4 items, so the page moves to
                    // 3.
                    val targetPosition = minOf(currentPosition, currentItemCount - 1)
                    if (currentPosition != targetPosition) {
                        viewPager.setCurrentItem(targetPosition, false)
                    } else {
                        // Same page now shows another item: select it and resume playback
                        adapter?.onPageSelected(targetPosition)
                        scheduleResumeCurrentPlayer(viewPager)
                    }
                }, 300)
            }

            // Auto-swipe to the next item when a video fails
            adapter?.setOnError { position ->
                viewPager.postDelayed({
                    // The error callback only acts if the failing page is still the one shown.
                    // After the user has moved on, it is ignored.
                    if (viewPager.currentItem != position) return@postDelayed
                    val next = position + 1
                    if (next < mediaProvider.getItemCount()) {
                        adapter?.pauseAllPlayers()
                        android.util.Log.w(TAG, "Auto-swiping from position $position to $next due to error")
                        viewPager.setCurrentItem(next, true)
                    }
                }, 300)
            }

            // Set adapter
            viewPager.adapter = adapter

            // Track page changes - pause videos that are leaving, play only the current one
            var isDragging = false
            // These locals are captured by the callback object below and live as long as it does.
            var lastScrollState = ViewPager2.SCROLL_STATE_IDLE
            var wasPlayingBeforeDrag = false
            // lastPosition tells "released on the same page" apart from "landed on a new page"
            // when scrolling becomes idle.
            var lastPosition = viewPager.currentItem

            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    
                    when {
                        // User started dragging (from idle to dragging)
                        state == ViewPager2.SCROLL_STATE_DRAGGING && 
                            lastScrollState == ViewPager2.SCROLL_STATE_IDLE -> {
                            // Only a drag that starts from idle counts. While isDragging is true,
                            // onPageSelected is ignored and the idle transition handles the change
                            // instead.
                            isDragging = true
                            // Cancel any pending auto-play
                            pendingAutoPlayRunnable?.let { runnable ->
                                viewPager.removeCallbacks(runnable)
                                pendingAutoPlayRunnable = null
                            }
                            // Record if the video was playing before dragging started
                            wasPlayingBeforeDrag = adapter?.isCurrentPlayerPlaying() ?: false
                        }
                        
                        // Scrolling state ended (from dragging/settling to idle)
                        state == ViewPager2.SCROLL_STATE_IDLE && 
                            lastScrollState != ViewPager2.SCROLL_STATE_IDLE -> {
                            isDragging = false
                            
                            val currentPosition = viewPager.currentItem
                            
                            // If we're on the same page
                            if (currentPosition == lastPosition) {
                                // If it was playing before, resume it
                                if (wasPlayingBeforeDrag) {
                                    // A drag that snaps back resumes playback only if the video
                                    // was playing when the drag began.
                                    adapter?.resumeCurrentPlayer()
                                }
                                // If it was paused before, leave it paused (don't do anything)
                            } else {
                                // Moved to another page - pause all and play the new one
                                adapter?.pauseAllPlayers()
                                lastPosition = currentPosition
                                adapter?.onPageSelected(currentPosition)
                                
                                // Cancel any previous auto-play
                                pendingAutoPlayRunnable?.let { viewPager.removeCallbacks(it) }
                                
                                // Play after a delay
                                pendingAutoPlayRunnable = Runnable {
                                    adapter?.resumeCurrentPlayer()
                                    pendingAutoPlayRunnable = null
                                }
                                // The 100 ms delay lets the new page settle. A new drag cancels
                                // this runnable before it fires.
                                viewPager.postDelayed(pendingAutoPlayRunnable!!, 100)
                            }
                            
                            // Reset state
                            wasPlayingBeforeDrag = false
                        }
                    }

                    // This is updated after the when block, so every branch compares against the
                    // previous state.
                    lastScrollState = state
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    
                    // If not dragging (programmatic change), update position and trigger adapter
                    if (!isDragging) {
                        // Programmatic changes (the ad, error and removal handlers above) arrive
                        // here with isDragging false. Updating lastPosition here keeps the later
                        // idle transition from treating them as a new page.
                        lastPosition = position
                        adapter?.onPageSelected(position)
                    }
                }
            })

            // Add to container
            containerView.removeAllViews()
            containerView.addView(reelsView)

            // The field is assigned only after setup succeeds. If setup fails, it stays null and
            // the pause/release paths skip removeCallbacks.
            this.viewPager = viewPager

        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error activating ReelsV2Handler", e)
        }
    }

    /**
     * Pauses playback without showing an indicator and cancels any pending auto-play.
     */
    fun onPause() {
        // This is shared by the lifecycle callback and by pausePlayback's fallback, so a pending
        // auto-play is always cancelled before pausing.
        pendingAutoPlayRunnable?.let { runnable ->
            viewPager?.removeCallbacks(runnable)
            pendingAutoPlayRunnable = null
        }
        adapter?.onPause()
    }

    /**
     * DefaultLifecycleObserver callback.
     * Called when the owner moves to ON_PAUSE.
     */
    override fun onPause(owner: LifecycleOwner) {
        onPause()
    }

    /**
     * Pauses playback due to external factors (Picture-in-Picture, minimized app, etc.)
     * Unlike [onPause], this method shows the "paused" indicator to the user.
     */
    fun pausePlayback() {
        pendingAutoPlayRunnable?.let { runnable ->
            viewPager?.removeCallbacks(runnable)
            pendingAutoPlayRunnable = null
        }
        val paused = adapter?.pauseCurrentPlayerWithIndicator() ?: false
        // If the indicator pause reports false, fall back to the plain pause.
        if (!paused) {
            onPause()
        }
    }

    /**
     * Resumes playback without showing an indicator.
     */
    fun onResume() {
        adapter?.onResume()
    }

    /**
     * DefaultLifecycleObserver callback.
     * Called when the owner moves to ON_RESUME.
     */
    override fun onResume(owner: LifecycleOwner) {
        onResume()
    }

    /**
     * Resumes playback after external pause factors (Picture-in-Picture, minimized app, etc.)
     * Unlike [onResume], this method shows the "play" indicator to the user.
     */
    fun resumePlayback() {
        val resumed = adapter?.playCurrentPlayerWithIndicator() ?: false
        // If the indicator play reports false, fall back to the plain resume.
        if (!resumed) {
            onResume()
        }
    }

    private fun scheduleResumeCurrentPlayer(viewPager: ViewPager2, delayMs: Long = 120) {
        // Any earlier pending runnable is dropped, so at most one auto-play is ever queued.
        pendingAutoPlayRunnable?.let { viewPager.removeCallbacks(it) }
        pendingAutoPlayRunnable = Runnable {
            adapter?.resumeCurrentPlayer()
            pendingAutoPlayRunnable = null
        }
        viewPager.postDelayed(pendingAutoPlayRunnable!!, delayMs)
    }

    /**
     * Releases all resources and cleans up
     * Each media has its own view and player, so just release everything
     */
    fun release() {
        // Remove lifecycle observer
        lifecycleOwner?.lifecycle?.removeObserver(this)
        // The observer is removed outside the try, so it is detached even if the cleanup below
        // throws.
        lifecycleOwner = null
        
        try {
            android.util.Log.w(TAG,"ReelsV2Handler release")
            // Cancel any pending auto-play
            pendingAutoPlayRunnable?.let { runnable ->
                viewPager?.removeCallbacks(runnable)
                pendingAutoPlayRunnable = null
            }
            // Callbacks are notified before the adapter releases its players.
            callbacks?.forEach { callback ->
                callback?.onPlayerClosed()
            }

            // Release all resources (players, views, etc.) - each media has its own
            adapter?.release()

            // Release manager
            contentManager?.release()

            // Clear adapter and view pager
            viewPager?.adapter = null
            viewPager = null
            adapter = null
            contentManager = null
            callbacks = null

        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error releasing ReelsV2Handler", e)
        }
    }

    /**
     * An empty srcList is not rejected. The result is an item with an empty URL and no query
     * string.
     */
    private fun createReelItemFromConfig(
        config: ConfigMain,
        mediaId: String,
        msConfig: VelbeVelConfig? = null,
        playerId: String? = null
    ): ReelItem {
        if (config.srcList.isEmpty()) {
            android.util.Log.e(TAG, "createReelItemFromConfig: srcList is empty for media $mediaId")
        }
        // playlistVideoFormat takes precedence, then videoFormat if available in srcList, then "hls".
        val videoFormat = when {
            // Precedence example: with srcList {hls, mp4}, no playlistVideoFormat and videoFormat
            // "mp4", the mp4 URL is chosen. A null videoFormat becomes "null", which matches no
            // real key, so "hls" is used.
            msConfig?.playlistVideoFormat != null -> msConfig.playlistVideoFormat.toString()
            config.srcList.keys.contains(msConfig?.videoFormat.toString()) -> msConfig?.videoFormat.toString()
            else -> "hls"
        }
        // Video URL from srcList, falling back to any available source
        val videoUrl = config.srcList[videoFormat] 
            ?: config.srcList.values.firstOrNull() 
            ?: ""
        // Log only when critical information is missing
        if (videoUrl.isEmpty()) {
            android.util.Log.e(TAG, "createReelItemFromConfig: No video URL found for media $mediaId")
        }
        
        if (mediaId.isEmpty()) {
            android.util.Log.w(TAG, "createReelItemFromConfig: No media ID provided")
        }
        
        // Add query string params to video URL
        val urlParams = if (videoUrl.isNotEmpty()) buildReelsQueryString(context, config, msConfig) else ""
        // The query string is appended only to a non-empty URL, so a missing source stays an empty
        // string.
        val finalVideoUrl = videoUrl+urlParams

        // Create media item from video URL
        val mediaItem = MediaItem.Builder()
            .setUri(finalVideoUrl)
            .setMediaId(mediaId)
            .build()

        return ReelItem(
            id = mediaId,
            title = config.title ?: "",
            thumbnail = config.poster ?: "",
            videoUrl = finalVideoUrl,
            mediaItem = mediaItem,
            description = config.description,
            date = config.date,
            tags = config.tags,
            config = config,
            msConfig = msConfig
        )
    }

}
