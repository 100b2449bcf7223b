/*
 * Callbacks an adapter calls as it fires each playback event: start, resume, stop, buffer begin
 * and end, pause, seek begin and end, and error. Each one receives that event's params, which may
 * be null.
 */
package com.npaw.analytics.video.base

/**
 * Told of the events that an adapter fires.
 */
interface BaseAdapterEventListener {
    fun onFireStart(params: Map<String, String>?)
    fun onFireResume(params: Map<String, String>?)
    fun onFireStop(params: Map<String, String>?)
    fun onFireBufferBegin(params: Map<String, String>?)
    fun onFireBufferEnd(params: Map<String, String>?)
    fun onFirePause(params: Map<String, String>?)
    fun onFireSeekBegin(params: Map<String, String>?)
    fun onFireSeekEnd(params: Map<String, String>?)
    fun onFireError(params: Map<String, String>?)
}
