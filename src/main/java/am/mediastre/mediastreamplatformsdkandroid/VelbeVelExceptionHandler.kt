package am.mediastre.mediastreamplatformsdkandroid

import android.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * CoroutineExceptionHandler that logs errors thrown while handling metadata updates.
 */
internal class VelbeVelExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val player: VelbeVel
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * Logs the exception under the player's tag.
     */
    override fun handleException(
        context: CoroutineContext,
        throwable: Throwable
    ) {
        // This handler only logs. The exception is not rethrown from here, and its stack trace is
        // kept as the log's third argument.
        Log.e(
            player.TAG,
            "TimerCall: Error in handleMetadataUpdate: ${throwable.message}",
            throwable
        )
    }
}
