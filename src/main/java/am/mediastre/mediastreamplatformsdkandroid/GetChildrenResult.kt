package am.mediastre.mediastreamplatformsdkandroid

import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.SessionError
import com.google.common.collect.ImmutableList

/**
 * Top-level handler that processes all children requests from the media browser
 * and returns an appropriate LibraryResult.
 *
 * @param parentId The parent id to retrieve children for
 * @param service The service instance
 * @param params Optional library parameters for the result
 * @return A LibraryResult containing the list of children or an error result
 */
internal suspend fun getChildrenResult(
    parentId: String,
    service: VelbeVelServiceWithSync,
    params: MediaLibraryService.LibraryParams?
): LibraryResult<ImmutableList<MediaItem>> {

    // The root is matched exactly; the other ids are matched by substring in this order, so an id
    // holding several markers goes to the first one listed.
    return try {
        val items = when {
            parentId == service.rootId -> service.handleRootItems()                   // Main root menu
            parentId.contains(VelbeVelServiceWithSync.MenuTypes.LIVE_SELECT.value) -> service.handleLiveItems(parentId) // TV channel selection
            parentId.contains(VelbeVelServiceWithSync.MenuTypes.PODCAST_SELECT.value) -> service.handlePodcastItems(parentId) // Seasons in podcast
            parentId.contains(VelbeVelServiceWithSync.MenuTypes.SEASON_SELECT.value) -> service.handlePodcastShowDetails(parentId) // Show details (episodes in season)
            parentId.contains(VelbeVelServiceWithSync.MenuTypes.EPISODE_SELECT.value) -> service.handleEpisodeItems(parentId)  // Episode selection
            else -> { Log.w(service.LOG_TAG, "Unknown parentId: $parentId"); null }
        }

        // An unknown parentId has no items and gets the same ERROR_BAD_VALUE as a thrown
        // exception.
        items?.let {
            LibraryResult.ofItemList(it, params)
        } ?: LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)

    } catch (e: Exception) {
        // Any failure in a handler becomes an error result for the browser and is not rethrown.
        Log.e(service.TAG, "Error in onGetChildren for parentId=$parentId: ${e.message}", e)
        LibraryResult.ofError(SessionError.ERROR_BAD_VALUE)
    }
}
