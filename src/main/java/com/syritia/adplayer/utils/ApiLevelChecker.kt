package com.syritia.adplayer.utils

import android.os.Build

/**
 * The platform's API level, read once at initialize.
 */
internal object ApiLevelChecker {
    var apiLevel: Int = 0
        private set

    fun init() {
        apiLevel = Build.VERSION.SDK_INT
    }
}
