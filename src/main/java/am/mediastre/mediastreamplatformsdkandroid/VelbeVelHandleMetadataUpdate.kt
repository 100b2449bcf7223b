/*
 * Turns a now-playing poll result into a song-changed event for every registered callback. Only a
 * successful result with a non-null body is parsed, and callbacks fire only when song_code differs
 * from lastFetchedSongCode, which is updated before the event is built. The event carries artist,
 * poster, song and song_code.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.util.Log

import java.net.MalformedURLException
import java.net.URL

import org.json.JSONObject

internal fun VelbeVel.handleMetadataUpdate(result: Triple<Boolean, String?, String?>) {
    if (result.first) {
        val response = result.second
        Log.e(TAG, "TimerCall: currentSongResponse: $response")

        response?.let {
            val jsonRootObject = JSONObject(it)
            val newSongCode = jsonRootObject.optString("song_code", "")
            val event = JSONObject()
            // Retrieve song title
            val mSongTitle = jsonRootObject.optString("song_code", mediaTitle)

            // Retrieve image Src
            val mImageSrc = jsonRootObject.optString("image_src", "")

            // Retrieve Artist
            val mArtist = jsonRootObject.optString("artist_code", "")

            // Add Artist
            event.put("artist", mArtist)

            Log.e("TAG", "TimerCall: newSongCode: $newSongCode, lastFetchedSongCode: $lastFetchedSongCode")
            // Example: polls returning A, A, then B notify twice, once for A and once for B.
            if (newSongCode != lastFetchedSongCode) {
                lastFetchedSongCode = newSongCode
                if (jsonRootObject.has("image_src")) {
                    // The poster is the DEV or PRODUCTION crop base joined to image_src with a
                    // slash; a malformed result only leaves poster unset.
                    val url: String = if (msConfig?.environment == VelbeVelConfig.Environment.DEV) {
                        NowPlayingCropUrl.DEV.toString()
                    } else {
                        NowPlayingCropUrl.PRODUCTION.toString()
                    }
                    try {
                        event.put("poster", URL(url + "/" + jsonRootObject.getString("image_src")))
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                    }
                } else {
                    event.put("poster", msConfig?.notificationImageUrl)
                }
                val songTitle = if (mSongTitle.isNullOrEmpty()) mediaTitle else mSongTitle
                // An empty image_src replaces any poster set above with the notification image, or
                // with an empty string when msConfig is null.
                if (mImageSrc.isNullOrEmpty()) {
                    event.put("poster", msConfig?.notificationImageUrl ?: "")
                }
                event.put("song", songTitle)
                event.put("song_code", newSongCode)
                msCallbacks.forEach { callback ->
                    callback?.onLiveAudioCurrentSongChanged(event)
                }
            }
        }
    }
}
