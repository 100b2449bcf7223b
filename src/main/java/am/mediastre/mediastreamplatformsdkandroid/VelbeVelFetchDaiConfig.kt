/*
 * Fetches a DAI config and turns every result into a Triple of success flag, parsed body and
 * message, so exceptions come back as a failed Triple instead of being thrown.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import am.mediastre.mediastreamplatformsdkandroid.model.config.DaiConfigModel

suspend fun VelbeVel.getDaiConfig(
    url: String
): Triple<Boolean, DaiConfigModel?, String> {
    return try {
        // A new VelbeVelConfig is built here, so the base url comes from its default environment
        // rather than from msConfig.
        val apiService = ApiService.invoke(VelbeVelConfig().environment.url)
        val response = apiService.getDaiConfig(url)

        when {
            response.isSuccessful -> Triple(true, response.body(), "success")

            // An empty error body falls through to the localized string, and to the English text
            // when msContext is null.
            response.errorBody() != null -> {
                val errorMessage = response
                    .errorBody()
                    ?.string()
                    ?.takeIf { it.isNotEmpty() }
                    ?: msContext?.getString(R.string.error_processing_request)
                    ?: "There was an error processing your request"
                Triple(false, null, errorMessage)
            }

            else -> {
                val errorMessage = msContext?.getString(R.string.error_processing_request)
                    ?: "There was an error processing your request"
                Triple(false, null, errorMessage)
            }
        }
    } catch (e: Exception) {
        val errorMessage = msContext?.getString(R.string.error_processing_request)
            ?: "There was an error processing your request"
        Triple(false, null, errorMessage)
    }
}
