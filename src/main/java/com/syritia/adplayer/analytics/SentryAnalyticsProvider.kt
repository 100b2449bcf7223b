package com.syritia.adplayer.analytics

import io.sentry.Sentry
import io.sentry.SentryLevel

/**
 * Reports the SDK's error and misuse events to Sentry (when the SDK config's useSentry asks for
 * it); Sentry sends them as they come, so nothing is held for the session's end.
 */
internal class SentryAnalyticsProvider : AnalyticsProvider {
    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        when (event.type) {
            AnalyticsEventType.ERROR -> Sentry.captureMessage(event.toString(), SentryLevel.ERROR)
            AnalyticsEventType.MISUSE -> Sentry.captureMessage(event.toString(), SentryLevel.WARNING)
            else -> Unit
        }
    }

    override suspend fun onSessionEnded() {}
}
