/*
 * Links Android app and activity lifecycle callbacks to the video adapter. Going to the
 * background, or the tracked activity being destroyed, stops tracking when automatic background
 * detection is on. Every other activity callback records that activity as the adapter's current
 * one, but only if none is held yet. The adapter's skip flag lets one background or destroy event
 * be ignored, and reading the flag also clears it. The activity is held through a WeakReference,
 * so this link does not keep it alive.
 */
package com.npaw.analytics.video

import android.app.Activity
import android.os.Bundle
import com.npaw.analytics.utils.Log.analytics
import com.npaw.core.listeners.background.BackgroundDetectionListener
import com.npaw.shared.extensions.Log
import java.lang.ref.WeakReference

internal class VideoAdapterBackgroundDetectionListener(
    private val adapter: VideoAdapter,
) : BackgroundDetectionListener() {
    /**
     * Returns early if the view flags are not initialized or if the skip flag was set, and
     * getAndSet clears the flag so only one event is skipped. Because || short-circuits, the flag
     * is not read while the view is uninitialized, so it stays set for a later event.
     */
    override fun onEnterBackground(): Unit = with(adapter) {
        if (flags.View().isInitialized().not() || skipNextGoingBackgroundOrDestroyingActivity.getAndSet(false))
            return

        // With automatic detection off, the event is only logged at verbose level.
        if (analyticsOptions.isAutoDetectBackground) {
            stop()
        } else {
            Log.analytics.verbose("Detected onEnterBackground with autodetectBackground feature disabled.")
        }
    }

    /**
     * Unlike onEnterBackground, there is no initialization check here, and the skip flag is always
     * consumed first.
     */
    override fun onActivityPreDestroyed(activity: Activity): Unit = with(adapter) {
        if (skipNextGoingBackgroundOrDestroyingActivity.getAndSet(false))
            return

        val isSameActivity = currentActivity == activity

        // A real destroy of the tracked activity stops tracking. A destroy caused by a
        // configuration change only clears the reference, whatever the option says. For example,
        // on a rotation isChangingConfigurations is true, so the first test fails and the second
        // clears the slot, and the recreated activity's creation callbacks then fill it again. If
        // the destroyed activity is not the tracked one, nothing happens.
        if (analyticsOptions.isAutoDetectBackground && isSameActivity && !activity.isChangingConfigurations) {
            stop()
        } else if (isSameActivity && activity.isChangingConfigurations) {
            currentActivityRef = null
        }
    }

    /**
     * Each of these callbacks only fills an empty slot. It never replaces an activity that is
     * already tracked, and it does nothing once the adapter has been destroyed.
     */
    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    /**
     * Android delivers the Pre and Post variants only from API 29 on, so the plain callbacks like
     * this one cover older devices.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityPostStarted(activity: Activity) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityPreStarted(activity: Activity) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityPostResumed(activity: Activity) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityPreResumed(activity: Activity) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    /**
     * Pause, stop and save-state events also fill the slot, so the first lifecycle event of any
     * kind is enough to record an activity.
     */
    override fun onActivityPrePaused(activity: Activity) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityPostPaused(activity: Activity) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityPostStopped(activity: Activity) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityPreStopped(activity: Activity) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityPreSaveInstanceState(activity: Activity, outState: Bundle) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityPostSaveInstanceState(activity: Activity, outState: Bundle) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }

    /**
     * Whichever activity sends the first event while the slot is empty gets recorded, and it need
     * not be the one in the foreground.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        if (adapter.currentActivity == null && !adapter.isDestroyed()) {
            adapter.currentActivityRef = WeakReference(activity)
        }
    }
}
