/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper base contexts recursively, and
 * returns null for null input or when the chain ends without an Activity.
 */
package com.valnolio.inthegametv.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ActivityUtils {
    fun getActivity(context: Context?): Activity? {
        if (context == null) return null
        if (context is ContextWrapper) {
            return if (context is Activity) {
                context
            } else {
                getActivity(context.baseContext)
            }
        }
        return null
    }
}
