/*
 * Reads the model, API level, total RAM and board identifiers from Build and ActivityManager into
 * a DeviceMetadata.
 */
package com.valnolio.inthegametv.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import java.util.Locale

object DeviceInfoExtractor {

    fun extractDeviceMetadata(context: Context): DeviceMetadata {
        // Falls back to "Unknown" when Build.MODEL is null.
        val model = android.os.Build.MODEL ?: "Unknown"
        val osVersion = android.os.Build.VERSION.SDK_INT
        val ramGb = getTotalRamInGB(context)
        val chipset = getChipsetName()

        return DeviceMetadata(model, osVersion, ramGb, chipset)
    }

    private fun getTotalRamInGB(context: Context): Float {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // Converts bytes to GiB; e.g. 4294967296 bytes gives 4.0. The divisor 1073741824 fits in
        // an Int.
        val totalMemGB = memoryInfo.totalMem.toDouble() / (1024 * 1024 * 1024)

        // Rounds to one decimal, e.g. 3.74 becomes 3.7, in Latin digits with a decimal point
        // whatever the default locale, so that toFloat reads it.
        return String.format(Locale.US, "%.1f", totalMemGB).toFloat()
    }

    private fun getChipsetName(): String {
        return try {
            // Joins the non-empty BOARD, HARDWARE and DEVICE values with " / "; if all are empty
            // the result is an empty string.
            listOfNotNull(Build.BOARD, Build.HARDWARE, Build.DEVICE)
                .filter { it.isNotEmpty() }
                .joinToString(" / ")
        } catch (e: Exception) {
            "Unknown"
        }
    }
}
