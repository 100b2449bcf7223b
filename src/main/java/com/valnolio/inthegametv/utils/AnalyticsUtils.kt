/*
 * Builds analytics metadata from the device locale and Build fields. The OS and device-type checks
 * both treat a model containing "AFT", or a context that passes the TV check, as a TV.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.os.Build
import android.os.LocaleList
import com.valnolio.inthegametv.domain.model.AnalyticsMetadata

object AnalyticsUtils {

    fun Context.metadata(): AnalyticsMetadata {
        val country = country()
        val os = os()
        val model = model()
        val deviceType = deviceType()
        return AnalyticsMetadata(country, os, model, deviceType)
    }

    private fun Context.country(): String {
        val locales: LocaleList = resources.configuration.locales
        // An empty locale list, or any first-locale country other than "IL", reports "US"; for
        // example, a GB locale gives US.
        val country: String = if (locales.size() > 0 && locales[0].country == "IL") "IL" else "US"
        return country
    }

    fun Context.os(): String {
        return when {
            // Checked before the generic TV test, so a model containing "AFT" reports "Fire TV"
            // even when isTV is also true.
            Build.MODEL.contains("AFT") -> "Fire TV"
            DeviceUtils.isTV(this) -> "Android TV"
            else -> "Android Mobile"
        }
    }

    private fun Context.deviceType(): String {
        val deviceType: String =
            if (Build.MODEL.contains("AFT") || DeviceUtils.isTV(this)) "tv" else "mobile"
        return deviceType
    }

    fun model(): String {
        val manufacturer = Build.MANUFACTURER
        // For example, maker M with model M100 keeps M100, while model T5 becomes M_T5.
        return if (Build.MODEL.startsWith(manufacturer)) Build.MODEL else "${manufacturer}_${Build.MODEL}"
    }
}
