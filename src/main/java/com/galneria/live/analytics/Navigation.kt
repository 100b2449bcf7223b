package com.galneria.live.analytics

import android.app.Activity
import com.pm.logs.log.Logger

/**
 * Reports that the user navigated to a screen, with the screen's firebase parameters
 * (e.g. firebaseScreen, seccion). No analytics service is in the build, so the event is logged.
 */
fun sendNavigationEvent(activity: Activity, params: Map<String, String>) {
    if (params.isEmpty()) return
    Logger.log("navigation ${activity.javaClass.simpleName} $params")
}
