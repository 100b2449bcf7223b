/*
 * Fetches the current song from a URL and reduces the outcome to a triple: a success flag, the
 * response body text and a message. Errors never reach the caller, because bad responses and
 * exceptions both give false with a null body.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.api.ApiService

import android.util.Log

internal suspend fun VelbeVel.requestCurrentSong(url: String): Triple<Boolean, String?, String> {
    val defaultErrorMessage = "There was an error processing your request"
    return try {
        // The base URL comes from a default-constructed VelbeVelConfig, not from the player's
        // msConfig.
        val apiService = ApiService(
            VelbeVelConfig().environment.url
        )

        val response = apiService.retrieveCurrentSong(url)
        if (response.isSuccessful && response.body() != null) {
            Triple(true, response.body()?.string(), "success")
        } else {
            val errorBody = response.errorBody()
            val errorMessage = errorBody?.string()
            Log.e(TAG, "TimerCall: retrieveCurrentSongAPI: Error response: $errorMessage")
            // A missing or empty error body falls back to the localized message, or to the default
            // text when msContext is null.
            if (!errorMessage.isNullOrEmpty()) {
                Triple(false, null, errorMessage)
            } else {
                Triple(false, null, msContext?.getString(R.string.error_processing_request) ?: defaultErrorMessage)
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "TimerCall: retrieveCurrentSongAPI error: ${e.message}")
        Triple(false, null, msContext?.getString(R.string.error_processing_request) ?: defaultErrorMessage)
    }
}
