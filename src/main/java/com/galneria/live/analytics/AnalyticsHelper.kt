package com.galneria.live.analytics

import android.util.Log

/**
 * Video events for the app's analytics (action, label, whether live, and the screen, channel and
 * program they happen on). No analytics service is in the build, so each event is logged under the
 * tag "AnalyticsHelper".
 */
object AnalyticsHelper {
    const val TAG = "AnalyticsHelper"

    @JvmStatic
    fun sendEventVideoFirebaseAnalytics(
        action: String,
        label: String?,
        live: String,
        screen: String,
        canal: String,
        programa: String,
    ) {
        Log.i(TAG, "video action=$action label=$label live=$live screen=$screen canal=$canal programa=$programa")
    }
}
