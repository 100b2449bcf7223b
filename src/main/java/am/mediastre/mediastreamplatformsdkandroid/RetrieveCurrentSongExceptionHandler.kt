/*
 * A coroutine exception handler that writes any uncaught exception to the error log under the
 * player's TAG, with its message and stack trace.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * It registers under whatever key the caller passes, normally the CoroutineExceptionHandler key.
 */
class RetrieveCurrentSongExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val player: VelbeVel
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e(player.TAG, "TimerCall: Error in retrieveCurrentSongAPI: ${exception.message}", exception)
    }
}
