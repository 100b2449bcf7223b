/*
 * Factory that builds a new VideoPlayerNqsRequestHandler each time it is invoked, passing in the
 * adapter's shared pieces: event consumer, HTTP method, core analytics, getters mixin and listener
 * list.
 */
package com.npaw.analytics.video

import com.npaw.analytics.video.params.VideoGettersMixin
import com.npaw.core.CoreAnalytics
import com.npaw.core.sessions.VideoSession
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod

internal class CreateVideoPlayerNqsRequestHandler(
    private val adapter: VideoAdapter,
    private val view: VideoAdapter.View
) : () -> VideoPlayerNqsRequestHandler {
    override fun invoke(): VideoPlayerNqsRequestHandler {
        // The view is cast to VideoSession, so invoking this with any other kind of view throws
        // ClassCastException.
        return VideoPlayerNqsRequestHandler(
            adapter.eventConsumer,
            adapter.httpMethod,
            adapter.coreAnalytics,
            adapter,
            adapter.videoGettersMixin,
            adapter.arrayWillSendListeners,
            view as VideoSession
        )
    }
}
