/*
 * Passes player adapter events on to the video adapter. Each handler logs the event, has the
 * adapter process the priority params in the event's map, and then queues the matching action on
 * the task executor through safeExecute. Start fires init directly instead of queueing when
 * forced, and stop calls the adapter's stop directly.
 */
package com.npaw.analytics.video

import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.player.PlayerAdapterEventListener
import com.npaw.shared.extensions.Log

internal class VideoAdapterPlayerEventsListener(
    private val adapter: VideoAdapter,
) : PlayerAdapterEventListener {
    /**
     * Priority params and the player-join alignment run on the calling thread before any action is
     * queued, so they take effect before the start action runs.
     */
    override fun onStart(params: MutableMap<String, String?>, forceInit: Boolean) = with(adapter) {
        Log.analytics.verbose("AdapterEventListener onStart forceInit: $forceInit")
        processPriorityParams(params)
        alignPlayerJoinToVideoInitIfEarlier()
        // When forceInit is true, init is fired at once with the params and no start action is
        // queued.
        if (forceInit) {
            fireInit(params)
        } else {
            safeExecute(taskExecutor, OnStartAction(adapter, params))
        }
    }

    override fun onJoin(params: MutableMap<String, String?>) = with(adapter) {
        Log.analytics.verbose("AdapterEventListener onJoin")
        processPriorityParams(params)
        safeExecute(taskExecutor, OnJoinAction(adapter, params))
    }

    override fun onPause(params: MutableMap<String, String?>) = with(adapter) {
        Log.analytics.verbose("AdapterEventListener onPause")
        processPriorityParams(params)
        safeExecute(taskExecutor, OnPauseAction(adapter, params))
    }

    override fun onResume(params: MutableMap<String, String?>) = with(adapter) {
        Log.analytics.verbose("AdapterEventListener onResume")
        processPriorityParams(params)
        safeExecute(taskExecutor, OnResumeAction(adapter, params))
    }

    override fun onStop(params: MutableMap<String, String?>) = with(adapter) {
        Log.analytics.verbose("AdapterEventListener onStop")
        // Stop and error pass the key list stored under their name in PARAMS_MAP, or an empty list
        // if the map has no entry. The other events use the default.
        processPriorityParams(params, VideoPlayerNqsRequestHandler.PARAMS_MAP["stop"] ?: emptyList())
        // Stop is called directly rather than queued through safeExecute.
        stop(params)
    }

    override fun onBufferEnd(params: MutableMap<String, String?>) = with(adapter) {
        Log.analytics.verbose("AdapterEventListener onBufferEnd")
        processPriorityParams(params)
        safeExecute(taskExecutor, OnBufferEndAction(adapter, params))
    }

    override fun onSeekEnd(params: MutableMap<String, String?>) = with(adapter) {
        Log.analytics.verbose("AdapterEventListener onSeekEnd")
        processPriorityParams(params)
        safeExecute(taskExecutor, OnSeekEndAction(adapter, params))
    }

    override fun onError(params: MutableMap<String, String?>) = with(adapter) {
        Log.analytics.verbose("AdapterEventListener onError")
        processPriorityParams(params, VideoPlayerNqsRequestHandler.PARAMS_MAP["error"] ?: emptyList())
        safeExecute(taskExecutor, OnErrorAction(adapter, params))
    }
}
