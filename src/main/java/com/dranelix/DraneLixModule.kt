package com.dranelix

import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/**
 * The "DraneLix" module that DraneLixPackage registers: a classic bridge module whose constants
 * tell JavaScript which app build hosts it.
 */
class DraneLixModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = NAME

    /**
     * packageName, versionName and versionCode of the host app, read once when JavaScript asks
     * for the module's constants.
     */
    override fun getConstants(): Map<String, Any?> {
        val context = reactApplicationContext
        val info: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return mapOf(
            "packageName" to context.packageName,
            "versionName" to info.versionName,
            // A long code can't cross the bridge, so it goes as a double.
            "versionCode" to PackageInfoCompat.getLongVersionCode(info).toDouble(),
        )
    }

    companion object {
        const val NAME = "DraneLix"
    }
}
