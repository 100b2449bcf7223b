/*
 * Reads a typed Parcelable from a Bundle, with the class-taking getter on API 33 and up and a safe
 * cast below it.
 */
package com.valnolio.inthegametv.utils

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

object SerializeUtils {

    inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
        else -> @Suppress("DEPRECATION") getParcelable(key) as? T
    }
}
