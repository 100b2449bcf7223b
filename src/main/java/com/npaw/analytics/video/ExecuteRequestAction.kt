/*
 * Runs the request's success callback, then lowers the handler's in-progress request count by one.
 */
package com.npaw.analytics.video

internal class ExecuteRequestAction(
    private val request: VideoAnalyticsRequest,
    private val handler: VideoPlayerNqsRequestHandler,
) : () -> Unit {
    override fun invoke() {
        request.onSuccessCallback()
        handler.requestInProgress.addAndGet(-1)
    }
}
