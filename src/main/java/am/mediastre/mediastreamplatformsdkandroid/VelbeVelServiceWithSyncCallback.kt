/*
 * Handles Media3 library-session callbacks for the playback service: it sets which controls a
 * connected controller sees, routes next and previous requests to the shared player, serves a root
 * item and its children for browsing, and turns an Android Auto selection into a new playback
 * config. All state is shared through companion fields of VelbeVelServiceWithSync (msPlayer,
 * msConfig, msMiniPlayerConfig, msPlayerCallback). onSetMediaItems replaces those fields, and the
 * command handlers read them later. onConnect removes the built-in skip commands and adds custom
 * button commands, so skip presses arrive in onCustomCommand; onPlayerCommandRequest handles any
 * seek commands that still reach the session.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.VelbeVelServiceWithSync.Companion.msConfig
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelServiceWithSync.Companion.msMiniPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelServiceWithSync.Companion.msPlayer
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelServiceWithSync.Companion.msPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.auto.AudioItem
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.guava.future

/**
 * Reads the service's TAG, rootId, scope and extras key (mediaItem), so it must be built with the
 * service that owns the session.
 */
class VelbeVelServiceWithSyncCallback(private val service: VelbeVelServiceWithSync) : MediaLibraryService.MediaLibrarySession.Callback {

    override fun onConnect(session: MediaSession, controller: MediaSession.ControllerInfo): MediaSession.ConnectionResult {
        Log.w(service.TAG, "🔗 onConnect - Controller: ${controller.packageName}, pid: ${controller.uid}")

        val result = super.onConnect(session, controller)

        // Starts from the default session commands and adds three custom ones. Only "next_button"
        // and "previous_button" have branches in onCustomCommand, so "invisible_button" gets a
        // success result and does nothing.
        val newSessionCommands = result.availableSessionCommands.buildUpon()
            .add(SessionCommand("next_button", Bundle())) // أزرار مخفية
            .add(SessionCommand("previous_button", Bundle()))
            .add(SessionCommand("invisible_button", Bundle()))
            .build()

        // Without these four seek commands, controllers are not offered the player's own skip
        // actions, and skipping has to go through the custom commands above.
        val newPlayerCommands = result.availablePlayerCommands.buildUpon()
            .remove(Player.COMMAND_SEEK_TO_NEXT) // إخفاء السابق/التالي
            .remove(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
            .remove(Player.COMMAND_SEEK_TO_PREVIOUS)
            .remove(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
            .build()

        // Accepts every controller, each with the same modified command sets.
        return MediaSession.ConnectionResult.accept(newSessionCommands, newPlayerCommands)
    }

    override fun onPlayerCommandRequest(session: MediaSession, controller: MediaSession.ControllerInfo, playerCommand: Int): Int {
        Log.w(service.TAG, "onPlayerCommandRequest: $playerCommand")

        // For both seek directions every branch returns RESULT_ERROR_PERMISSION_DENIED, so the
        // session never runs its own seek; the skip happens only through the player calls made
        // here.
        return when (playerCommand) {
            Player.COMMAND_SEEK_TO_NEXT -> {
                // next() always runs. handleNextButtonClick() runs as well only when both
                // loadNextAutomatically and setStateNext are true; for example, an episode config
                // with setStateNext true makes both calls.
                msPlayer?.get()?.next()
                if (msConfig?.loadNextAutomatically == true && msMiniPlayerConfig?.setStateNext == true) {
                    msPlayer?.get()?.handleNextButtonClick()
                    SessionResult.RESULT_ERROR_PERMISSION_DENIED
                } else {
                    msMiniPlayerConfig?.setStateNext
                    SessionResult.RESULT_ERROR_PERMISSION_DENIED
                }
            }

            Player.COMMAND_SEEK_TO_PREVIOUS -> {
                // Mirrors the next branch: previous() always runs, and playPrev() runs as well
                // only when loadNextAutomatically and setStatePrev are both true.
                msPlayer?.get()?.previous()
                if (msConfig?.loadNextAutomatically == true && msMiniPlayerConfig?.setStatePrev == true) {
                    msPlayer?.get()?.playPrev()
                    SessionResult.RESULT_ERROR_PERMISSION_DENIED

                } else {
                    msMiniPlayerConfig?.setStatePrev
                    SessionResult.RESULT_ERROR_PERMISSION_DENIED

                }
            }

            else -> {
                // Every other command gets the default decision from the superclass.
                super.onPlayerCommandRequest(session, controller, playerCommand)
            }
        }
    }


    override fun onCustomCommand(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        customCommand: SessionCommand,
        args: Bundle
    ): ListenableFuture<SessionResult> {
        Log.w(service.TAG, "onCustomCommand: ${customCommand.customAction}")
        // Unmatched actions fall through with no effect, and the same success result is returned.
        when (customCommand.customAction) {
            "next_button" -> {
                msPlayer?.get()?.next()
                if (msConfig?.loadNextAutomatically == true && msMiniPlayerConfig?.setStateNext == true) {
                    msPlayer?.get()?.handleNextButtonClick()
                }
            }

            "previous_button" -> {
                Log.w(service.TAG, "onCustomCommand: ${customCommand.customAction}")
                msPlayer?.get()?.previous()
                if (msConfig?.loadNextAutomatically == true && msMiniPlayerConfig?.setStatePrev == true) {
                    msPlayer?.get()?.playPrev()
                }
            }
        }

        // Success is reported even when msPlayer is null or its reference has been cleared,
        // because the player calls above are null-safe.
        return Futures.immediateFuture(
            SessionResult(SessionResult.RESULT_SUCCESS)
        )
    }

    override fun onMediaButtonEvent(session: MediaSession, controllerInfo: MediaSession.ControllerInfo, intent: Intent): Boolean {
        Log.w(service.TAG, "onMediaButtonEvent: $controllerInfo")

        return super.onMediaButtonEvent(session, controllerInfo, intent)
    }

    override fun onGetItem(session: MediaLibraryService.MediaLibrarySession, browser: MediaSession.ControllerInfo, mediaId: String): ListenableFuture<LibraryResult<MediaItem>> {
        Log.w(service.TAG, "onGetItem called with mediaId=$mediaId")
        return super.onGetItem(session, browser, mediaId)
    }


    override fun onGetLibraryRoot(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        params: MediaLibraryService.LibraryParams?
    ): ListenableFuture<LibraryResult<MediaItem>> {
        // The root uses the service's rootId, is marked neither playable nor browsable, and sends
        // the caller's params back unchanged.
        return Futures.immediateFuture(
            LibraryResult.ofItem(
                MediaItem.Builder().setMediaId(service.rootId)
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                            .setIsPlayable(false)
                            .setIsBrowsable(false)
                            .setMediaType(MediaMetadata.MEDIA_TYPE_FOLDER_MIXED).build()
                    ).build(), params
            )
        )
    }

    /**
     * Runs getChildrenResult on the IO dispatcher within the service scope; the returned future
     * completes with whatever result that call builds.
     */
    override fun onGetChildren(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        parentId: String,
        page: Int,
        pageSize: Int,
        params: MediaLibraryService.LibraryParams?
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> =
        service.scope.future(Dispatchers.IO) {
            getChildrenResult(parentId, service, params)
        }


    override fun onSetMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>,
        startIndex: Int,
        startPositionMs: Long
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        // Runs as a coroutine in the service scope, and the session waits on the returned future.
        return service.scope.future {

            // An empty request returns at once, before the callback, config or player are touched.
            if (mediaItems.isEmpty()) {
                return@future MediaSession.MediaItemsWithStartPosition(emptyList(), startIndex, startPositionMs)
            }

// Wrap the current callback in a new one
            val  prevCallback = msPlayerCallback
            // This happens before the Android Auto check, so it applies to every non-empty
            // request, including those passed back unchanged below.
            msPlayerCallback = SyncPlayerCallback(service, prevCallback)

// Read the serialized audio item from the first media item's extras
            val mediaItem = mediaItems.first()
            // Only the first item is read. Request-metadata extras are checked before
            // media-metadata extras, and if neither holds the key the JSON is null.
            val mediaItemJson = mediaItem.requestMetadata.extras?.getString(service.mediaItem)
                ?: mediaItem.mediaMetadata.extras?.getString(service.mediaItem)


            val gson = Gson()
            val audioItem: AudioItem? = try {
                // Gson returns null for null input, and malformed JSON is caught below; both cases
                // give a null audioItem.
                gson.fromJson(mediaItemJson, AudioItem::class.java)
            } catch (e: Exception) {
                Log.e(service.TAG, "Failed to parse audio item", e)
                null
            }

            // Items that are not from Android Auto, or that cannot be parsed, go back unchanged
            // with the caller's start index and position.
            if (audioItem == null || !audioItem.isFromAndroidAuto) {
                return@future MediaSession.MediaItemsWithStartPosition(mediaItems, startIndex, startPositionMs)
            }

            // Environment and player type come from the defaults of a fresh VelbeVelConfig.
            // Episodes also enable loadNextAutomatically, which turns on the extra next/previous
            // player calls in the command handlers.
            val newConfig = VelbeVelConfig().apply {
                type = VelbeVelConfig.VideoTypes.fromKey(audioItem.mediaType)
                environment = VelbeVelConfig().androidAutoPlaybackEnvironment
                id = audioItem.mediaId
                playerType = VelbeVelConfig().androidAutoPlayerType

                if (type == VelbeVelConfig.VideoTypes.EPISODE) {
                    loadNextAutomatically = true
                }
            }

            // Replacing the shared config lets the command handlers read the new
            // loadNextAutomatically flag.
            msConfig = newConfig
            // The player's config too: its now-playing poll reads the station's id there.
            msPlayer?.get()?.updateMsConfig(newConfig)
            // The mini-player settings reset to defaults, and those defaults decide setStateNext
            // and setStatePrev from now on.
            msMiniPlayerConfig = MediastreamMiniPlayerConfig()

            if (msPlayerCallback != null) {
                // Registers the wrapper created above; if msPlayer is null, nothing is registered.
                msPlayer?.get()?.addPlayerCallback(msPlayerCallback)
            }

            // Media info may be null when there is no player; logMediaInfo accepts null.
            val mediaInfo = msPlayer?.get()?.getMediaInfo(newConfig)
            logMediaInfo(mediaInfo)


            // Gives a single item, or an empty list when the player is missing or CreateMediaItem
            // returns null.
            val result = listOfNotNull(
                msPlayer?.get()?.CreateMediaItem(newConfig, mediaInfo, true)
            )

            // Compares the raw type string with LIVE's typeName; only live streams get their
            // metadata refreshed from the API.
            if (audioItem.mediaType == VelbeVelConfig.VideoTypes.LIVE.typeName) {
                msPlayer?.get()?.updateMetadataFromAPI()
            }

            msPlayer?.get()?.playerListener(newConfig)
            // The start index is reset to 0 because the result holds at most one item; the start
            // position is passed through.
            MediaSession.MediaItemsWithStartPosition(
                result,
                0, startPositionMs
            )
        }
    }

    /**
     * Each field is logged through safe calls, so a null config logs "null" on every line.
     */
    fun logMediaInfo(mediaInfoConfig: VelbeVel.MediaInfoConfig?) {
        Log.w(service.TAG, "onSetMediaItems mediaInfoConfig:" +
                "\ntitle: ${mediaInfoConfig?.title}" +
                "\nurl: ${mediaInfoConfig?.url}" +
                "\nhostname: ${mediaInfoConfig?.hostname}" +
                "\nadUrl: ${mediaInfoConfig?.adUrl}" +
                "\nerrorMessage: ${mediaInfoConfig?.errorMessage}" +
                "\nembedErrors: ${mediaInfoConfig?.embedErrors}" +
                "\nshowTitle: ${mediaInfoConfig?.showTitle}" +
                "\nsubtitlesTracks: ${mediaInfoConfig?.subtitlesTracks}" +
                "\nerror: ${mediaInfoConfig?.error}" +
                "\ngoogle_dai_assetKey: ${mediaInfoConfig?.google_dai_assetKey}" +
                "\nvideo_id: ${mediaInfoConfig?.video_id}" +
                "\nsource_id: ${mediaInfoConfig?.source_id}")
    }


    override fun onSubscribe(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        parentId: String,
        params: MediaLibraryService.LibraryParams?
    ): ListenableFuture<LibraryResult<Void>> {
        // Acknowledges the subscription without storing it, so the session keeps no record of
        // subscribers.
        return Futures.immediateFuture(LibraryResult.ofVoid())
    }


    override fun onAddMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>
    ): ListenableFuture<MutableList<MediaItem>> {
        // Rebuilds each item from itself, so the id, metadata and other fields stay the same. The
        // URI is taken from the item's local configuration and is null when there is none.
        return Futures.immediateFuture(
            mediaItems.map { item ->
                item.buildUpon()
                    .setMediaId(item.mediaId)
                    .setUri(item.localConfiguration?.uri)
                    .setMediaMetadata(item.mediaMetadata)
                    .build()
            }.toMutableList()
        )
    }

}
