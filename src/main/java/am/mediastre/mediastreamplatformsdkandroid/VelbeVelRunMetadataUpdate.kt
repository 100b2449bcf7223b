/*
 * Refreshes live metadata by building the current-song URL for the configured id and passing the
 * API result to handleMetadataUpdate. Any exception is printed and swallowed.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun VelbeVel.runMetadataUpdate() {
    try {
        val isAdPlaying = withContext(Dispatchers.Main) {
            msPlayer?.isPlayingAd()
        }

        Log.e(
            TAG,
            "TimerCall: updateMetadataFromAPI() called: isAdPlaying: $isAdPlaying"
        )

        // A null result means msPlayer is null, and that case skips the update just as a playing
        // ad does.
        if (isAdPlaying == null || isAdPlaying == true) return

        val config = msConfig
        // Only DEV picks the dev URL. Any other environment, or a null config, uses production.
        val baseEnvironmentURL = if (config?.environment == VelbeVelConfig.Environment.DEV)
            VelbeVel.StaticUrl.DEV.toString()
        else
            VelbeVel.StaticUrl.PRODUCTION.toString()

        val url = "$baseEnvironmentURL/events/currentSong/${config?.id}.json"
        Log.e(TAG, "TimerCall: retrieveSongAPI: $url")

        val apiResult = retrieveCurrentSongAPI(url)
        handleMetadataUpdate(apiResult)
    } catch (exception: Exception) {
        exception.printStackTrace()
    }
}
