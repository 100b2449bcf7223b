/*
 * Gives listeners of BackgroundDetectionLifecycleCallback empty defaults for the lifecycle methods
 * the interface requires, so a subclass overrides only what it needs.
 */
package com.npaw.core.listeners.background

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Told when the app goes to the background and back, and of each activity's lifecycle.
 */
abstract class BackgroundDetectionListener : Application.ActivityLifecycleCallbacks {
    /**
     * Both are no-ops by default; the pre and post callbacks fall back on the interface's own
     * empty defaults.
     */
    open fun onEnterBackground() {}
    open fun onEnterForeground() {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
