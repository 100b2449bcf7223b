package com.syritia.adplayer.utils

/**
 * Called at initialize; nothing in this build reads the platform's API level through it.
 */
internal object ApiLevelChecker {
    fun init() {}
}
