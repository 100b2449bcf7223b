/*
 * Declares an injectable contract through DiProvidable for the device, app and SDK facts an
 * implementation must supply, with fixed SDK version constants kept in its companion object.
 */
package com.syritia.adplayermp.utils

import com.syritia.adplayermp.di.DiProvidable

internal interface DeviceInformationResolver : DiProvidable {

    val sdkDebug: Boolean

    val connectionType: String

    val country: String

    /**
     * Nullable like the battery, RAM, battery-saving and app version code values, so readers must
     * handle a missing value.
     */
    val osVersion: Double?

    val appVersionName: String

    val carrier: String
    val displayData: DisplayData
    val playerApiVersion: String
    val appName: String
    val bundleId: String
    val appVersionCode: Long?
    val sdkVersionName: String
    val sdkVersionCode: Int
    val sdkVersionCompatibility: String
    val sdkVersionFullName: String
    val sdkVersionPurpose: String

    val isBatterySaving: Boolean?
    val locale: String
    val appDebug: Boolean
    val deviceName: String
    val model: String
    val manufacturer: String
    val osApiLevel: Int
    val batteryLevel: Float?
    val ipAddress: String
    val totalRam: Long?
    val availableRam: Long?
    val orientation : Int
    val sdkPlatform :String

    companion object {
        const val sdkVersionName = "1.5.0"
        const val playerApiVersion = "2.3.2"

        const val sdkVersionCode = 17
        const val sdkVersionPurpose = "publish"
        const val sdkVersionCompatibility = "current"
        /**
         * Must stay equal to sdkVersionName, sdkVersionCompatibility and sdkVersionPurpose joined
         * by hyphens: 1.5.0, current and publish give 1.5.0-current-publish.
         */
        const val sdkVersionFullName = "1.5.0-current-publish"
    }
}
