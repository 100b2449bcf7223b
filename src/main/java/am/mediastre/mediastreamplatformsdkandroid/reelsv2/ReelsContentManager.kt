/*
 * Fetches related reels in batches, loads each one's playback config, turns them into ReelItems
 * with ad items spliced in, and hands the result to a DynamicMediaProvider. fetchNextBatch drives
 * this on an IO coroutine: it drains leftover related items from a queue before calling the
 * related endpoint, fetches configs in parallel, drops reels whose config fails or has no sources,
 * inserts ads counted against the provider's existing non-ad items, then reports the added range
 * on the main thread. Two LRU caches keyed by media id hold related responses and configs until
 * release clears them with the queue. buildReelsQueryString supplies the parameters appended to
 * every content source URL.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig
import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import am.mediastre.mediastreamplatformsdkandroid.model.config.ReelsAdsConfigModel
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.RelatedItem
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.RelatedReelsResponse

import android.content.Context
import android.net.Uri
import android.util.Log
import android.util.LruCache

import androidx.media3.common.MediaItem

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages content fetching for ReelsV2.
 *
 * Handles:
 * - Batch fetching of related reels
 * - Config loading and caching
 * - Ad insertion
 * - Pagination
 */
class ReelsContentManager(
    private val context: Context,
    private val playerId: String,
    private val baseUrl: String,
    private val mediaProvider: DynamicMediaProvider,
    private val adsConfig: ReelsAdsConfigModel? = null,
    private val msConfig: VelbeVelConfig? = null,
    private val preloadDistance: Int = 2,
    private val enableConfigCache: Boolean = true
) {
    companion object {
        private const val TAG = "ReelsV2ContentManager"

        const val AUTO_SWIPE_ON_AD_COMPLETE = false

        // Static counters to ensure unique IDs
        @Volatile private var adCounter = 0
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so a failing batch does not
     * stop later batches; release cancels the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Both caches count entries rather than bytes, so each keeps at most 50 responses and evicts
     * the least recently used beyond that.
     */
    private val relatedCache = LruCache<String, RelatedReelsResponse>(50)
    private val configCache = LruCache<String, ConfigMain>(50)

    // Queue for remaining items from last API response
    private val pendingRelatedItems = ArrayDeque<RelatedItem>()

    // Flag to prevent concurrent fetches
    @Volatile private var isFetching = false

    // API service
    private val apiService: ApiService by lazy {
        ApiService.invoke(baseUrl)
    }

    /**
     * Fetch next batch of reels.
     * @param lastItemId The ID of the last item to fetch related items from
     * @param count Number of items requested (should match provider expectation)
     * @param onComplete Callback with (startPosition, itemCount)
     */
    fun fetchNextBatch(
        lastItemId: String,
        count: Int = preloadDistance,
        onComplete: (startPosition: Int, itemCount: Int) -> Unit = { _, _ -> }
    ) {
        // A call made while another batch is in flight returns at once and its onComplete is never
        // invoked, so callers must not rely on a callback for every call.
        if (isFetching) return
        isFetching = true

        Log.w(TAG, "SYNCAPI: fetchNextBatch called | count=$count | preloadDistance=$preloadDistance | pendingQueueSize=${pendingRelatedItems.size}")

        scope.launch {
            try {
                // First, try to use pending items from previous API response
                val itemsToProcess: List<RelatedItem>

                // Leftover items come from an earlier related response and are consumed before any
                // network call, regardless of lastItemId. Example: count 2, API returns 4 items,
                // so 2 are processed and 2 queued, and the next call takes those 2 with no
                // request.
                if (pendingRelatedItems.isNotEmpty()) {
                    // Use pending items - they don't cost an API call
                    val take = minOf(count, pendingRelatedItems.size)
                    // removeFirst keeps the order the related API returned.
                    itemsToProcess = List(take) { pendingRelatedItems.removeFirst() }
                    Log.w(TAG, "SYNCAPI: Using $take pending items, ${pendingRelatedItems.size} remaining in queue")
                } else {
                    // No pending items, fetch from API
                    val relatedResponse = getRelatedItems(lastItemId)

                    // Take what we need, store the rest as pending
                    itemsToProcess = relatedResponse.medias.take(count)
                    val remaining = relatedResponse.medias.drop(count)
                    // Items beyond count are queued rather than discarded, which is what lets the
                    // next call skip the related request.
                    pendingRelatedItems.addAll(remaining)

                    Log.w(TAG, "SYNCAPI: Related API returned ${relatedResponse.medias.size} items, fetching configs for ${itemsToProcess.size}, storing ${remaining.size} as pending")
                }

                Log.w(TAG, "SYNCAPI: Fetching configs for ${itemsToProcess.size} items: ${itemsToProcess.map { it.id }}")

                // Fetch configs for items we're actually consuming
                val reelItems = itemsToProcess.map { item ->
                    async {
                        // The per-item try means one broken config only drops that reel instead of
                        // failing the batch; awaitAll keeps input order and filterNotNull removes
                        // the skipped ones.
                        try {
                            Log.w(TAG, "SYNCAPI: Fetching config for: ${item.id}")
                            val config = getConfig(item.id)
                            // Skip reels with an empty source list
                            if (config.srcList.isEmpty()) {
                                Log.w(TAG, "Skipping reel ${item.id}: empty srcList")
                                null
                            } else {
                                createReelItem(item, config)
                            }
                        } catch (e: Exception) {
                            Log.w(TAG, "Skipping reel ${item.id}: config error - ${e.message}")
                            null
                        }
                    }
                }.awaitAll().filterNotNull()

                // Get current non-ad count from media provider
                val currentNonAdCount = mediaProvider.getNonAdItemCount()

                // Insert ads at configured intervals with correct index calculation
                val itemsWithAds = insertAdsIntoList(reelItems, currentNonAdCount)

                // Add items to provider and get range info
                val (startPosition, itemCount) = if (itemsWithAds.isNotEmpty()) {
                    // addItems returns (startPosition, itemCount) for the inserted range; when
                    // nothing survived, the provider is left untouched and (-1, 0) reports no
                    // change.
                    mediaProvider.addItems(itemsWithAds)
                } else {
                    Pair(-1, 0)
                }

                // The callback always runs on the main thread, on both the success and failure
                // paths.
                withContext(Dispatchers.Main) {
                    onComplete(startPosition, itemCount)
                }

            } catch (e: Exception) {
                // Errors from the related request or the provider end the whole batch here, and
                // the caller sees (-1, 0).
                Log.e(TAG, "Failed to fetch batch", e)
                withContext(Dispatchers.Main) {
                    onComplete(-1, 0)
                }
            } finally {
                // Resetting in finally clears the guard after success, failure or cancellation
                // alike.
                isFetching = false
            }
        }
    }

    private suspend fun getRelatedItems(mediaId: String): RelatedReelsResponse {
        // A cached response is returned without a request, so repeated calls for the same id yield
        // the same medias.
        relatedCache[mediaId]?.let { return it }

        // Request more items than preloadDistance to allow pending items to accumulate
        val totalRequested = preloadDistance + 2
        // URL: https://{domain}/api/media/{id}/related/reels?player={player}&display={count}
        val url = "$baseUrl/api/media/$mediaId/related/reels?player=$playerId&display=$totalRequested&dnt=true"
        // The request asks for preloadDistance + 2 items, for example display=4 with the default
        // distance of 2, so the surplus lands in the pending queue.
        val response = apiService.getRelatedReels(url)

        // A failed or empty response throws IOException and is not cached, so the next call for
        // that id retries the network.
        if (!response.isSuccessful) {
            throw IOException("Related API failed: ${response.code()}")
        }

        val data = response.body() ?: throw IOException("Empty response")
        relatedCache.put(mediaId, data)
        return data
    }

    private suspend fun getConfig(mediaId: String): ConfigMain {
        // With caching disabled, every call hits the network and nothing is stored.
        if (enableConfigCache) {
            configCache[mediaId]?.let { return it }
        }

        // URL: {baseUrl}/video/{id}.json?player={player}
        val url = "$baseUrl/video/$mediaId.json?player=$playerId"
        val response = apiService.getMediaInfo(url, emptyMap())

        if (!response.isSuccessful) {
            throw IOException("Config API failed: ${response.code()}")
        }

        val data = response.body() ?: throw IOException("Empty response")
        if (enableConfigCache) {
            configCache.put(mediaId, data)
        }
        return data
    }

    private fun createReelItem(related: RelatedItem, config: ConfigMain): ReelItem {
        // Select video format: use msConfig preference if available, otherwise fallback
        val mediaFormat = when {
            // A playlist format from msConfig wins even if srcList lacks that key; otherwise
            // videoFormat is used only when srcList has it, else "hls".
            msConfig?.playlistVideoFormat != null -> msConfig.playlistVideoFormat.toString()
            config.srcList.keys.contains(msConfig?.videoFormat.toString()) -> msConfig?.videoFormat.toString()
            else -> "hls"
        }
        // If the chosen key is missing, the first available source is used, and an empty string
        // results only when srcList is empty, which fetchNextBatch has already filtered out.
        val rawSrcUrl = config.srcList[mediaFormat]
            ?: config.srcList.values.firstOrNull() ?: ""
        // Append reels query string
        val srcUrl = if (rawSrcUrl.isNotEmpty()) {
            // The query string is appended only to a non-empty URL, and the same final URL feeds
            // both videoUrl and the MediaItem.
            rawSrcUrl + buildReelsQueryString(context, config, msConfig)
        } else {
            rawSrcUrl
        }

        // Title and thumbnail prefer the config's values and fall back to those from the related
        // item.
        return ReelItem(
            id = related.id,
            title = config.title ?: related.title,
            thumbnail = config.poster ?: related.thumbnail,
            videoUrl = srcUrl,
            mediaItem = MediaItem.Builder()
                .setUri(srcUrl)
                .setMediaId(related.id)
                .build(),
            description = config.description,
            date = config.date,
            tags = config.tags,
            config = config,
            msConfig = msConfig
        )
    }

    private fun insertAdsIntoList(items: List<ReelItem>, currentNonAdCount: Int): List<ReelItem> {
        // Ads are skipped, and the list returned unchanged, when the ad URL is null or empty or
        // the interval is missing or not positive.
        if (adsConfig?.url.isNullOrEmpty() || (adsConfig?.interval ?: 0) <= 0) return items

        // Both values are non-null here because the check above has already returned otherwise.
        val interval = adsConfig!!.interval!!
        val result = mutableListOf<ReelItem>()

        items.forEachIndexed { index, item ->
            result.add(item)
            // Insert ad after every Nth non-ad item (based on total non-ad count)
            if ((index + currentNonAdCount + 1) % interval == 0) {
                result.add(createAdReelItem())
            }
        }

        return result
    }

    private fun createAdReelItem(): ReelItem {
        val timestamp = System.currentTimeMillis()
        // Combining the millisecond timestamp with the counter keeps ids distinct for two ads
        // created in the same millisecond.
        val unique = ++adCounter
        val adId = "ad_${timestamp}_$unique"
        val adUrl = adsConfig?.url ?: ""

        // The same ad URL serves as content URI, ads id and ad tag URI, so the player's ad loader
        // drives playback of this item.
        val mediaItem = MediaItem.Builder()
            .setUri(Uri.parse(adUrl))
            .setMediaId(adId)
            .setAdsConfiguration(
                MediaItem.AdsConfiguration.Builder(Uri.parse(adUrl))
                    .setAdTagUri(Uri.parse(adUrl))
                    .build()
            )
            .build()

        return ReelItem(
            id = adId,
            title = "Advertisement",
            thumbnail = "",
            videoUrl = adUrl,
            mediaItem = mediaItem,
            description = null,
            isAd = true,
            showAdTitle = adsConfig?.showTitle ?: false,
            showAdDescription = adsConfig?.showDescription ?: false,
        )
    }

    /**
     * Once the scope is cancelled it starts no new coroutines, so later fetchNextBatch calls
     * launch nothing.
     */
    fun release() {
        scope.cancel()
        relatedCache.evictAll()
        configCache.evictAll()
        pendingRelatedItems.clear()
    }
}

/**
 * Builds a query string that always starts with "?" and always ends with the five fixed
 * parameters; config ids come first, then each msConfig field that is non-null, in the order
 * written.
 */
fun buildReelsQueryString(
    context: Context,
    config: ConfigMain,
    msConfig: VelbeVelConfig?
): String {
    val list = mutableListOf<String>()
    
    // Add basic config parameters
    config.MDSTRMUID?.let { list.add("uid=$it") }
    config.MDSTRMPID?.let { list.add("pid=$it") }
    config.MDSTRMSID?.let { list.add("sid=$it") }
    
    // Add VelbeVelConfig parameters
    msConfig?.appName?.let { list.add("an=$it") }
    msConfig?.appVersion?.let { list.add("av=$it") }
    msConfig?.customerID?.let { list.add("c=$it") }
    msConfig?.profileID?.let { list.add("profile_id=$it") }
    msConfig?.accessToken?.let { list.add("access_token=$it") }
    msConfig?.maxProfile?.let { list.add("max_profile=$it") }
    msConfig?.distributorId?.let { list.add("ds=$it") }
    
    // Add device info
    val displayMetrics = context.resources.displayMetrics
    // Resolution is the display size in pixels, width first, for example "1080x2340".
    val res = "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"
    
    // Protocol defaults to "https" when msConfig or its protocol is null.
    list.add("proto=${msConfig?.protocol ?: "https"}")
    list.add("res=$res")
    list.add("sdk=true")
    list.add("at=android-app")
    list.add("dnt=true") // Do not track
    
    return "?" + list.joinToString("&")
}
