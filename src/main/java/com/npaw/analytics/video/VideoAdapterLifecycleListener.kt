/*
 * Hooks that a video adapter calls around the main steps of its life, and before each request it
 * sends. Every hook of the lifecycle listener has an empty default, so an implementer overrides
 * only the steps it needs. NpawPlugin keeps one shared list of these listeners, which
 * ProductAnalytics adds to and removes from, and gives that list to every VideoAdapter it builds.
 */
package com.npaw.analytics.video

import com.npaw.analytics.video.ads.AdAdapter
import com.npaw.analytics.video.player.PlayerAdapter

/**
 * Told of each step of a video adapter's life.
 */
interface VideoAdapterLifecycleListener {
    fun onVideoAdapterCreated(videoAdapter: VideoAdapter) {}
    /**
     * oldAdapter may be null, while newAdapter never is.
     */
    fun onPlayerAdapterPreRegister(videoAdapter: VideoAdapter, oldAdapter: PlayerAdapter<*>?, newAdapter: PlayerAdapter<*>) {}
    fun onPlayerAdapterPostRegister(videoAdapter: VideoAdapter, oldAdapter: PlayerAdapter<*>?, newAdapter: PlayerAdapter<*>) {}
    fun onAdAdapterPreRegister(videoAdapter: VideoAdapter, oldAdapter: AdAdapter<*>?, newAdapter: AdAdapter<*>) {}
    fun onAdAdapterPostRegister(videoAdapter: VideoAdapter, oldAdapter: AdAdapter<*>?, newAdapter: AdAdapter<*>) {}
    fun onVideoAdapterPreStarted(videoAdapter: VideoAdapter) {}
    fun onVideoAdapterPostStarted(videoAdapter: VideoAdapter) {}
    fun onVideoAdapterPreStop(videoAdapter: VideoAdapter) {}
    fun onVideoAdapterPostStop(videoAdapter: VideoAdapter) {}
    fun onVideoAdapterPreDestroyed(videoAdapter: VideoAdapter) {}
    fun onVideoAdapterPostDestroyed(videoAdapter: VideoAdapter) {}
}

/**
 * Told before each request of a video adapter, with its params, which it may change.
 */
interface WillSendRequestListener {
    /**
     * serviceName names the service of the request about to be sent.
     */
    fun willSendRequest(serviceName: String, videoAdapter: VideoAdapter, params: MutableMap<String, String>)
}
