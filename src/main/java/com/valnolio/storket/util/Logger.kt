package com.valnolio.storket.util

import android.util.Log

/**
 * The storket client's log, on Android's log.
 */
object Logger {
    fun d(tag: String?, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String?, message: String) {
        Log.e(tag, message)
    }
}
