package com.syritia.adplayer.analytics.crashreporitng

/**
 * Stores crashes of the SDK and has them sent.
 */
internal interface CrashesHandler {
    fun report(throwable: Throwable)

    companion object {
        /** The handler set up at initialize; none while crash reports are off. */
        @Volatile
        internal var instance: CrashesHandler? = null

        fun report(throwable: Throwable) {
            instance?.report(throwable)
        }
    }
}
