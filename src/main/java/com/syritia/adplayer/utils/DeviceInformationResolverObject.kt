/*
 * Reads device and app facts from an Android Context for reporting: package name, screen
 * orientation, connection type, battery level, power-save state, free memory and app version. Each
 * reader wraps its platform calls in a try/catch, so a failure yields null, 0 or a fallback string
 * instead of an exception, and most print or log the cause. The connection reader builds its text
 * from two private mappers, one for the network type and one for the mobile subtype. The version
 * readers look up package info by the name that getBundleId returns. The object keeps no state
 * between calls apart from its constant tag.
 */
package com.syritia.adplayer.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.telephony.TelephonyManager

import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.utils.DeviceInformationResolver

@Suppress("NAME_SHADOWING")
internal object DeviceInformationResolverObject {

    val sdkVersionCode: Int get() = 17

    /**
     * The log tag comes from the simple name of DeviceInformationResolver, not of this object, and
     * toString turns a null name into the text "null".
     */
    val TAG = DeviceInformationResolver::class.simpleName.toString()

    fun getBundleId(context: Context): String? = catchThrowablesToNull { context.packageName }

    /**
     * Returns the configuration's orientation constant, or 0 when reading it throws.
     */
    fun getOrientation(context: Context): Int =
        try {
            context.resources.configuration.orientation
        } catch (e: Throwable) {
            e.printStackTrace()
            0
        }

    /**
     * Returns null when there is no active network or anything throws. For mobile the subtype text
     * is appended, so a mobile network on LTE gives "Mobile - LTE (4G ~ 10+ Mbps)", while Wi-Fi
     * gives just "Wifi".
     */
    internal fun getConnectionType(context: Context): String? = try {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as
                ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        if (activeNetwork != null) {
            val type: Int = activeNetwork.type
            val typeDescription = getConnectionTypeDescription(type)
            if (type == ConnectivityManager.TYPE_MOBILE) {
                "$typeDescription - ${getMobileSubTypeDescription(activeNetwork.subtype)}"
            } else {
                typeDescription
            }
        } else {
            null
        }
    } catch (t: Throwable) {
        t.printStackTrace()
        null
    }

    /**
     * Types other than mobile and Wi-Fi come back as their integer constant written as text.
     */
    private fun getConnectionTypeDescription(type: Int): String =
        try {
            when (type) {
                ConnectivityManager.TYPE_MOBILE -> "Mobile"
                ConnectivityManager.TYPE_WIFI -> "Wifi"
                else -> type.toString()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            type.toString()
        }

    private fun getMobileSubTypeDescription(subType: Int): String = try {
        // Subtype 0 is TelephonyManager's unknown network type, and any subtype not listed comes
        // back as its number.
        when (subType) {
            0 -> "unknown"
            TelephonyManager.NETWORK_TYPE_GPRS -> "GPRS (2G ~ 100 kbps)"
            TelephonyManager.NETWORK_TYPE_EDGE -> "EDGE (3G ~ 50-100 kbps)"
            TelephonyManager.NETWORK_TYPE_UMTS -> "UMTS (3G ~ 400-7000 kbps)"
            TelephonyManager.NETWORK_TYPE_CDMA -> "CDMA (3G ~ 14-64 kbps)"
            TelephonyManager.NETWORK_TYPE_EVDO_0 -> "EVDO_0 (3G ~ 400-1000 kbps)"
            TelephonyManager.NETWORK_TYPE_EVDO_A -> "EVDO_A (3G ~ 600-1400 kbps)"
            TelephonyManager.NETWORK_TYPE_1xRTT -> "1xRTT (3G ~ 50-100 kbps)"
            TelephonyManager.NETWORK_TYPE_HSDPA -> "HSDPA (3G  ~ 2-14 Mbps)"
            TelephonyManager.NETWORK_TYPE_HSUPA -> "HSUPA (3G ~ 1-23 Mbps)"
            TelephonyManager.NETWORK_TYPE_HSPA -> "HSPA (3G ~ 700-1700 kbps)"
            TelephonyManager.NETWORK_TYPE_IDEN -> "IDEN (MIRS-PTT ~ 25 kbps)"
            TelephonyManager.NETWORK_TYPE_EVDO_B -> "EVDO_B (3G ~ 5 Mbps)"
            TelephonyManager.NETWORK_TYPE_LTE -> "LTE (4G ~ 10+ Mbps)"
            TelephonyManager.NETWORK_TYPE_EHRPD -> "EHRPD (3G ~ 1-2 Mbps)"
            TelephonyManager.NETWORK_TYPE_HSPAP -> "HSPAP (3G ~ 10-20 Mbps)"
            TelephonyManager.NETWORK_TYPE_GSM -> "GSM (2G ~ 10 kbps)"
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "TD_SCDMA (3G ~ 1-2 Mbps)"
            TelephonyManager.NETWORK_TYPE_IWLAN -> "IWLAN (Mobile over Wifi ~ ?)"
            TelephonyManager.NETWORK_TYPE_NR -> "5G New Radio (100-400 Mbps)"
            else -> subType.toString()
        }
    } catch (t: Throwable) {
        t.printStackTrace()
        "unknown"
    }

    /**
     * Passing a null receiver only reads the sticky battery broadcast and registers nothing, so
     * there is nothing to unregister. The result is null when no sticky intent exists.
     */
    internal fun getBatteryLevel(context: Context): Float? {
        return try {
            val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            batteryIntent?.let {
                val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // The multiplication runs on Int before dividing by the Float scale, so the
                // fraction is kept: level 1 of scale 3 gives 100 / 3f ≈ 33.33, and level 45 of
                // scale 100 gives 45.0.
                level * 100 / scale.toFloat()
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            null
        }
    }

    /**
     * Returns available memory in MiB, truncated by integer division (1,610,612,736 bytes gives
     * 1536). It returns null when no ActivityManager is obtained or a call throws.
     */
    internal fun getAvailableRam(context: Context): Long? {
        return try {
            val memoryInfo = ActivityManager.MemoryInfo()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            activityManager?.getMemoryInfo(memoryInfo)
            activityManager?.let { memoryInfo.availMem / 1048576L }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            null
        }
    }

    /**
     * The as? cast gives null instead of throwing when the service is missing or of another type,
     * so null means unknown, not "off".
     */
    internal fun isBatterySaving(context: Context): Boolean? {
        return try {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            powerManager?.isPowerSaveMode
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * The package name comes from getBundleId, so a null name gives null with no lookup. A failed
     * lookup is logged at normal level and returns null.
     */
    internal fun getAppVersionName(context: Context): String? {
        return try {
            val bundleId = getBundleId(context)
            bundleId?.let { context.packageManager.getPackageInfo(it, 0).versionName }
        } catch (throwable: Throwable) {
            log(TAG, "failed to get app version name: ${throwable.message}")
            null
        }
    }

    internal fun getAppVersionCode(context: Context): Long? {
        return try {
            val bundleId = getBundleId(context)
            bundleId?.let {
                val packageInfo: PackageInfo = context.packageManager.getPackageInfo(it, 0)
                // Below API 28 only the Int versionCode is read. From API 28 the Long code is read
                // instead.
                if (Build.VERSION.SDK_INT < 28) {
                    packageInfo.versionCode.toLong()
                } else {
                    packageInfo.getLongVersionCode()
                }
            }
        } catch (throwable: Throwable) {
            loge(TAG, "failed to get app version code: ${throwable.message}")
            null
        }
    }

    /**
     * Runs block and turns every Throwable, Errors included, into null with no logging. Because it
     * is inline, callers such as getBundleId allocate no lambda object.
     */
    private inline fun <T> catchThrowablesToNull(block: () -> T): T? =
        try {
            block()
        } catch (_: Throwable) {
            null
        }
}
