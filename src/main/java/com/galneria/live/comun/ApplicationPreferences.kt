/*
 * Writes one string into the app's private preferences file; a null context makes the call do
 * nothing.
 */
package com.galneria.live.comun

import android.content.Context

/** The app's saved values (SharedPreferences "ApplicationPreferences"). */
object ApplicationPreferences {
    private const val NAME = "ApplicationPreferences"

    fun saveStringValue(context: Context?, key: String, value: String) {
        context?.getSharedPreferences(NAME, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.apply()
    }
}
