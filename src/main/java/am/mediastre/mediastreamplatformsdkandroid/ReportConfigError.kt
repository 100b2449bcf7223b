package am.mediastre.mediastreamplatformsdkandroid

import java.lang.Exception

/**
 * Reports a config error to callbacks.
 *
 * @param e The exception that occurred
 */
internal fun VelbeVel.reportConfigError(e: Exception) {
    setProgressBarVisibility(false)
    // The message comes from the exception, then the localized string when a context exists, then
    // fixed text.
    val errorMessage = e.message ?: msContext?.getString(R.string.error_processing_request) ?: "Error loading config"
    // Null entries in msCallbacks are skipped.
    msCallbacks.forEach { callback ->
        callback?.onError(errorMessage)
    }
}
