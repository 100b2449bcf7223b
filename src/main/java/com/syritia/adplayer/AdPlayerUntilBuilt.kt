package com.syritia.adplayer

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.syritia.adplayermp.platform.log

/**
 * The members of the SDK's entry object that the crash handler and the reporting workers use,
 * while AdPlayer.kt is still listed in build-tools/not-built.txt. This file goes when AdPlayer.kt
 * comes into the build: there initializeWithoutApp sets up crash reporting and the dependencies.
 * Until then the host (the tests) sets the dependencies up before the workers run.
 */
object AdPlayer {
    private val TAG: String = AdPlayer::class.simpleName.toString()

    internal fun initializeWithoutApp(context: Context) {
        log(TAG, "initializeWithoutApp: dependencies are set up by the host for ${context.packageName}")
    }

    internal var lastLifecycleEvent: Lifecycle.Event? = null
}
