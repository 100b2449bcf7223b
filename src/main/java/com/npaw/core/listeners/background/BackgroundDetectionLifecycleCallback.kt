/*
 * As an application's activity lifecycle callbacks, it remembers the latest created, started or
 * resumed activity and counts started activities to tell when the app goes to the background and
 * comes back. Every lifecycle callback is forwarded to each BackgroundDetectionListener. On top of
 * these, onEnterBackground is raised when the count reaches zero outside a configuration change,
 * and onEnterForeground on the next start after that.
 */
package com.npaw.core.listeners.background

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Counts started activities: the app enters the background when the last one stops and the
 * foreground when one starts again. Passes every callback on to its listeners.
 */
class BackgroundDetectionLifecycleCallback : Application.ActivityLifecycleCallbacks {

    /**
     * Copy-on-write lets a listener add or remove listeners from inside a callback without
     * breaking the loop that is calling it.
     */
    private val listeners = CopyOnWriteArrayList<BackgroundDetectionListener>()
    private var startedActivities = 0
    private var isInBackground = false
    /**
     * Weak, so keeping the current activity doesn't stop a finished one from being collected.
     */
    private var currentActivityRef: WeakReference<Activity>? = null

    val currentActivity: Activity?
        get() = currentActivityRef?.get()

    fun addBackgroundDetectionListener(listener: BackgroundDetectionListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeBackgroundDetectionListener(listener: BackgroundDetectionListener) {
        listeners.remove(listener)
    }

    fun destroy() {
        listeners.clear()
        currentActivityRef = null
    }

    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        listeners.forEach { it.onActivityPreCreated(activity, savedInstanceState) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivityRef = WeakReference(activity)
        listeners.forEach { it.onActivityCreated(activity, savedInstanceState) }
    }

    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
        listeners.forEach { it.onActivityPostCreated(activity, savedInstanceState) }
    }

    override fun onActivityPreStarted(activity: Activity) {
        listeners.forEach { it.onActivityPreStarted(activity) }
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivityRef = WeakReference(activity)
        startedActivities++
        listeners.forEach { it.onActivityStarted(activity) }
        // Foreground is raised only after a background was raised, so the app's first start sends
        // no onEnterForeground.
        if (isInBackground) {
            isInBackground = false
            listeners.forEach { it.onEnterForeground() }
        }
    }

    override fun onActivityPostStarted(activity: Activity) {
        listeners.forEach { it.onActivityPostStarted(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivityRef = WeakReference(activity)
        listeners.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        listeners.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        listeners.forEach { it.onActivityStopped(activity) }
        // The count never drops below zero; a stop during a configuration change leaves it at zero
        // without a background event, and the restarted activity then brings it back to one
        // without a foreground event.
        if (startedActivities > 0) startedActivities--
        if (startedActivities == 0 && !activity.isChangingConfigurations) {
            isInBackground = true
            listeners.forEach { it.onEnterBackground() }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        listeners.forEach { it.onActivitySaveInstanceState(activity, outState) }
    }

    override fun onActivityPreDestroyed(activity: Activity) {
        listeners.forEach { it.onActivityPreDestroyed(activity) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The reference is cleared only when the destroyed activity is the current one, so
        // destroying an older activity keeps the newer one.
        if (currentActivity == activity) currentActivityRef = null
        listeners.forEach { it.onActivityDestroyed(activity) }
    }
}
