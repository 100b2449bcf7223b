/*
 * Keeps a weak reference to whichever host activity is resumed by registering for the
 * application's activity lifecycle callbacks; the companion puts a tracker in the DI container,
 * and that instance's init must then run to start tracking.
 */
package com.syritia.adplayer.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import java.lang.ref.WeakReference

/**
 * Follows the host's activities once [init] runs: which one is in front.
 */
internal class ActivityTracker private constructor(private val context: Context) : DiProvidable,
    Application.ActivityLifecycleCallbacks {
    private val TAG = ActivityTracker::class.simpleName.toString()
    private var started = false
    /**
     * Weak, so the tracker never keeps a finished activity in memory.
     */
    private var resumed: WeakReference<Activity>? = null

    fun init() {
        // Registration happens once; if the context's application context is not an Application,
        // the flag stays false so a later init can try again.
        if (started) return
        (context.applicationContext as? Application)?.let {
            it.registerActivityLifecycleCallbacks(this)
            started = true
        } ?: log(TAG, "init: no application to track")
    }

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
        log(TAG, "resumed: ${activity::class.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared only for the recorded activity, so a late pause of an older one doesn't erase a
        // newer resumed one.
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        fun init(context: Context) {
            lock.lock { di.registerSingleton(ActivityTracker::class, null) { ActivityTracker(context) } }
        }
    }
}
