package com.pm.auth

import android.content.Context

/** Keeps whether the user skipped the login sheet, and when. */
object SkipLoginTime {
    private const val PREFS = "skipLoginTime"

    fun store(context: Context, skipped: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean("skipped", skipped)
            .putLong("time", System.currentTimeMillis())
            .apply()
    }
}
