package com.valnolio.inthegametv.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ActivityUtils {
    fun Context?.getActivity(): Activity? {
        if (this == null) return null
        // Unwraps base contexts recursively until an Activity appears; any context that is not a
        // wrapper yields null.
        if (this is ContextWrapper) {
            return if (this is Activity) {
                this
            } else {
                baseContext.getActivity()
            }
        }
        return null
    }
}
