/*
 * Runs the reels pager: each page is a holder that borrows a content player from a shared pool,
 * and the adapter tracks which bound page is current so only that one is made active. Selection,
 * binding and the holders' taps all come through here; mute and metadata visibility are flipped in
 * the shared preferences and pushed to every holder. Near the end of the feed it asks the content
 * manager for more reels, then widens its own count and tells the pager. Network loss and return
 * are posted to the main thread and fanned out to every holder.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2.viewpager

import am.mediastre.mediastreamplatformsdkandroid.R
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelCallback
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.DynamicMediaProvider
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.PlayerPool
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsContentManager
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsPreferencesManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.recyclerview.widget.RecyclerView

/**
 * The pages of the reels feed: one [ViewPagerMediaHolder] a reel of [mediaProvider], whose content
 * players come from a [PlayerPool] of 2 * [keepInMemory] + 1 players. When a page at most
 * [backToLoadMore] pages from the end is bound or selected, the next [preload] reels are asked
 * of [contentManager] (related to the last reel) and added at the end.
 * Only the selected page plays; with [autoplay] it starts by itself once selected.
 */
class ViewPagerMediaAdapter(
    private val mediaProvider: DynamicMediaProvider,
    private val contentManager: ReelsContentManager,
    private val context: Context,
    private val preload: Int,
    private val backToLoadMore: Int,
    keepInMemory: Int,
    private val callbacks: List<VelbeVelCallback?>?,
    private val autoplay: Boolean,
    private val ppid: String?,
    private val onBackPressed: () -> Unit
) : RecyclerView.Adapter<ViewPagerMediaHolder>() {

    companion object {
        private const val TAG = "ReelsV2Adapter"
    }

    /**
     * The pool gets one player for the current page plus keepInMemory on each side, for example
     * keepInMemory 2 gives 5 players; 0 or a negative value is raised to 1, giving 3.
     */
    private val playerPool = PlayerPool(context, 2 * keepInMemory.coerceAtLeast(1) + 1)
    private val mediaSourceFactory = DefaultMediaSourceFactory(context)
    private val preferencesManager = ReelsPreferencesManager.getInstance(context)
    /**
     * Every holder ever created stays here until release, so broadcasts such as pause, mute and
     * network changes also reach holders that are not bound at the moment.
     */
    private val holders = mutableSetOf<ViewPagerMediaHolder>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The selected page; onBindViewHolder compares against it so a page bound after selection
     * still becomes active.
     */
    private var currentPosition = 0

    private var onAdComplete: ((Int, String) -> Unit)? = null
    private var onAdFailed: ((Int, String) -> Unit)? = null
    private var onError: ((Int) -> Unit)? = null

    /** Pauses the pages while the network is lost and resumes them when it comes back. */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            // Network callbacks arrive off the main thread, so the holder set is only touched from
            // posts to the main looper.
            mainHandler.post { holders.forEach { it.pauseDueToNetwork() } }
        }

        override fun onAvailable(network: Network) {
            mainHandler.post { holders.forEach { it.resumeAfterNetwork() } }
        }
    }
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    init {
        try {
            // If registration throws, the adapter still works but pages are not paused or resumed
            // on network changes.
            connectivityManager?.registerDefaultNetworkCallback(networkCallback)
        } catch (e: Exception) {
            Log.w(TAG, "Network callback not registered: ${e.message}")
        }
    }

    fun setOnAdComplete(listener: (position: Int, itemId: String) -> Unit) {
        onAdComplete = listener
    }

    fun setOnAdFailed(listener: (position: Int, itemId: String) -> Unit) {
        onAdFailed = listener
    }

    fun setOnError(listener: (position: Int) -> Unit) {
        onError = listener
    }

    // The count that the pager has been told of: the content manager appends on a background
    // thread before it calls back on the main thread.
    private var shownCount = mediaProvider.getItemCount()

    override fun getItemCount(): Int = shownCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerMediaHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.reelsv2_media_item, parent, false)
        val holder = ViewPagerMediaHolder(view, playerPool, callbacks, ppid)
        // The holder itself listens for its view being attached and detached.
        view.addOnAttachStateChangeListener(holder)
        holder.onBackClick = onBackPressed
        holder.onMuteClick = { toggleMute() }
        holder.onVisibilityToggle = { toggleMetadata() }
        // The tap toggles the holder that was tapped, which need not be the current page.
        holder.onTap = { togglePlayback(holder) }
        holder.onAdComplete = { position, adId -> onAdComplete?.invoke(position, adId) }
        holder.onAdFailed = { position, adId -> onAdFailed?.invoke(position, adId) }
        holder.onError = { position -> onError?.invoke(position) }
        holders.add(holder)
        return holder
    }

    override fun onBindViewHolder(holder: ViewPagerMediaHolder, position: Int) {
        // A position the provider no longer has leaves the holder as it was.
        val item = mediaProvider.getReelItem(position) ?: return
        holder.bindData(mediaSourceFactory.createMediaSource(item.mediaItem), item)
        holder.updateVisibilityIcon(preferencesManager.isMetadataVisible)
        val active = position == currentPosition
        holder.setActive(active)
        // A page bound after it was selected starts here, because onPageSelected found no holder
        // for it yet.
        if (active && autoplay) holder.playIfPossible()
        loadMoreIfNeeded(position)
    }

    /** Makes [position] the page that plays: the others are paused. */
    fun onPageSelected(position: Int) {
        currentPosition = position
        holders.forEach { holder ->
            val active = holder.bindingAdapterPosition == position
            holder.setActive(active)
            if (!active) holder.pause()
        }
        if (autoplay) currentHolder()?.playIfPossible()
        loadMoreIfNeeded(position)
    }

    fun removeItemAt(position: Int) {
        if (mediaProvider.removeItemAt(position)) {
            // The pager's count is lowered together with the provider so both stay equal before
            // the removal is announced.
            shownCount--
            notifyItemRemoved(position)
        }
    }

    fun pauseAllPlayers() {
        holders.forEach { it.pause() }
    }

    fun isCurrentPlayerPlaying(): Boolean = currentHolder()?.playerView?.player?.isPlaying ?: false

    fun resumeCurrentPlayer() {
        currentHolder()?.playIfPossible()
    }

    fun onPause() {
        pauseAllPlayers()
    }

    fun onResume() {
        resumeCurrentPlayer()
    }

    /** Pauses the current page and shows the pause icon; false when there is no current page. */
    fun pauseCurrentPlayerWithIndicator(): Boolean {
        val holder = currentHolder() ?: return false
        holder.pause()
        holder.showPlayPauseIndicator(false)
        return true
    }

    /** Plays the current page and shows the play icon; false when there is no current page. */
    fun playCurrentPlayerWithIndicator(): Boolean {
        val holder = currentHolder() ?: return false
        holder.playIfPossible()
        holder.showPlayPauseIndicator(true)
        return true
    }

    /** Stops every page and releases the players. */
    fun release() {
        try {
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            Log.w(TAG, "Network callback not unregistered: ${e.message}")
        }
        holders.forEach {
            it.pause()
            it.releaseAdPlayerIfNeeded()
        }
        holders.clear()
        playerPool.release()
    }

    private fun currentHolder(): ViewPagerMediaHolder? =
        holders.firstOrNull { it.bindingAdapterPosition == currentPosition }

    private fun togglePlayback(holder: ViewPagerMediaHolder) {
        if (holder.playerView.player?.isPlaying == true) {
            holder.pause()
            // The pause is only tracked when the user pauses by tapping, not when the tap resumes
            // playback.
            holder.trackManualPause()
            holder.showPlayPauseIndicator(false)
        } else {
            holder.playIfPossible()
            holder.showPlayPauseIndicator(true)
        }
    }

    private fun toggleMute() {
        val muted = !preferencesManager.isMuted
        preferencesManager.isMuted = muted
        holders.forEach {
            // The new volume goes to every holder that has a player now; a holder without one gets
            // only the icon.
            it.playerView.player?.volume = if (muted) 0f else 1f
            it.updateMuteIcon(muted)
        }
    }

    private fun toggleMetadata() {
        val visible = !preferencesManager.isMetadataVisible
        preferencesManager.isMetadataVisible = visible
        holders.forEach {
            it.toggleMetadataVisibility(visible)
            it.updateVisibilityIcon(visible)
        }
    }

    private fun loadMoreIfNeeded(position: Int) {
        val count = mediaProvider.getItemCount()
        // Fetches only near the end; for example with 10 items and backToLoadMore 2, position 7
        // leaves 2 after it and fetches, while position 6 leaves 3 and returns.
        if (count - 1 - position > backToLoadMore) return
        // Walks back from the last item, skipping ads, so the batch is related to the last real
        // reel; with no real reel there is nothing to fetch.
        val lastId = (count - 1 downTo 0).asSequence()
            .mapNotNull { mediaProvider.getReelItem(it) }
            .firstOrNull { !it.isAd }?.id ?: return
        contentManager.fetchNextBatch(lastId, preload) { start, added ->
            if (added > 0) {
                // shownCount grows only here on the main thread, which keeps the pager's count in
                // step with the insert notice.
                shownCount += added
                notifyItemRangeInserted(start, added)
                // Checks again after the insert, so a batch too small to move the end beyond
                // backToLoadMore triggers another fetch; a batch that adds nothing stops the
                // chain.
                loadMoreIfNeeded(currentPosition)
            }
        }
    }
}
