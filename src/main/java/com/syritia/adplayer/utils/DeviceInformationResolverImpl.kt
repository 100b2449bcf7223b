/*
 * Gives the core a DeviceInformationResolver for Android: initDeviceInformationResolver registers
 * it with the application context, and each property reads the platform, the build or
 * DeviceInformationResolverObject afresh on every access. Lookups that can fail fall back to an
 * empty string or null instead of throwing.
 */
package com.syritia.adplayer.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.telephony.TelephonyManager
import com.syritia.adplayermp.BuildConfig
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.utils.DeviceInformationResolver
import com.syritia.adplayermp.utils.DisplayData
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Locale
import kotlin.math.sqrt

/**
 * The context is read from ContextProvider at registration, so that provider has to be registered
 * before this runs.
 */
internal fun initDeviceInformationResolver() {
    lock.lock {
        val context = di.get(ContextProvider::class).context
        di.registerSingleton(DeviceInformationResolver::class, null) { DeviceInformationResolverImpl(context) }
    }
}

/**
 * Reads the app's and the device's details through [DeviceInformationResolverObject] and the
 * platform, each time a value is asked for.
 */
internal class DeviceInformationResolverImpl(private val context: Context) : DeviceInformationResolver {
    override val sdkDebug: Boolean get() = BuildConfig.IS_DEBUG
    override val connectionType: String get() = DeviceInformationResolverObject.getConnectionType(context) ?: ""
    override val country: String get() = Locale.getDefault().country
    /**
     * Only a release string that parses as a double survives: "14" gives 14.0, while "8.1.0" gives
     * null.
     */
    override val osVersion: Double? get() = Build.VERSION.RELEASE.toDoubleOrNull()
    override val appVersionName: String get() = DeviceInformationResolverObject.getAppVersionName(context) ?: ""
    /**
     * A missing telephony service or a thrown exception both end in an empty carrier name.
     */
    override val carrier: String
        get() = runCatching {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName
        }.getOrNull() ?: ""
    override val displayData: DisplayData
        get() = context.resources.displayMetrics.let {
            // Physical size is pixels over dpi on each axis, then the diagonal: 1080 px at 420
            // xdpi is about 2.57 in, 2340 px at 420 ydpi about 5.57 in, giving about 6.14 in.
            val widthInch = it.widthPixels / it.xdpi
            val heightInch = it.heightPixels / it.ydpi
            DisplayData(it.heightPixels, it.widthPixels, it.density, sqrt(widthInch * widthInch + heightInch * heightInch))
        }
    override val playerApiVersion: String get() = DeviceInformationResolver.playerApiVersion
    override val appName: String
        get() = runCatching { context.applicationInfo.loadLabel(context.packageManager).toString() }.getOrNull() ?: ""
    override val bundleId: String get() = DeviceInformationResolverObject.getBundleId(context) ?: ""
    override val appVersionCode: Long? get() = DeviceInformationResolverObject.getAppVersionCode(context)
    override val sdkVersionName: String get() = DeviceInformationResolver.sdkVersionName
    override val sdkVersionCode: Int get() = DeviceInformationResolver.sdkVersionCode
    override val sdkVersionCompatibility: String get() = DeviceInformationResolver.sdkVersionCompatibility
    override val sdkVersionFullName: String get() = DeviceInformationResolver.sdkVersionFullName
    override val sdkVersionPurpose: String get() = DeviceInformationResolver.sdkVersionPurpose
    override val isBatterySaving: Boolean? get() = DeviceInformationResolverObject.isBatterySaving(context)
    override val locale: String get() = Locale.getDefault().toString()
    /**
     * Reads as (flags and FLAG_DEBUGGABLE) != 0, since infix calls bind tighter than equality;
     * true for a debuggable build of the host app.
     */
    override val appDebug: Boolean get() = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    override val deviceName: String get() = Build.DEVICE ?: ""
    override val model: String get() = Build.MODEL ?: ""
    override val manufacturer: String get() = Build.MANUFACTURER ?: ""
    override val osApiLevel: Int get() = Build.VERSION.SDK_INT
    override val batteryLevel: Float? get() = DeviceInformationResolverObject.getBatteryLevel(context)
    override val ipAddress: String
        get() = runCatching {
            // Takes the first non-loopback IPv4 address in interface enumeration order; none, or
            // any exception, gives an empty string.
            NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }
                .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress
        }.getOrNull() ?: ""
    override val totalRam: Long?
        get() = runCatching {
            val memoryInfo = ActivityManager.MemoryInfo()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
            // Bytes to MiB: 4294967296 / 1048576 = 4096; a missing service makes the cast throw,
            // which runCatching turns into null.
            memoryInfo.totalMem / 1048576L
        }.getOrNull()
    override val availableRam: Long? get() = DeviceInformationResolverObject.getAvailableRam(context)
    override val orientation: Int get() = DeviceInformationResolverObject.getOrientation(context)
    override val sdkPlatform: String get() = "android"
}
