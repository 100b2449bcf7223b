/*
 * Supplies the app and device params of the app session, with one getter per param key. Values the
 * host set in the options win; where they are null, the values come from the app's package info
 * and label. SessionParamsProvider offers these getters, together with the core's device id, as
 * its providers.
 */
package com.npaw.analytics.session

import android.content.Context
import android.os.Build
import com.npaw.core.BuildInfo
import com.npaw.core.CoreAnalytics
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.util.StringUtil
import com.npaw.shared.core.params.Param
import com.npaw.shared.core.params.repository.ParamsProviders
import java.util.Locale

/**
 * The app and device params of the app session, from the options and the app's package.
 */
class SessionParams(private val analyticsOptions: AnalyticsOptions, private val context: Context) {

    /**
     * The package info is looked up once, on first use. It is null if the package manager lookup
     * throws, and the version then depends on the option alone.
     */
    private val packageInfo by lazy {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()
    }

    /**
     * If the option is null and loading the label throws, the app name is null.
     */
    @Param(key = "appName")
    fun getAppName(): String? = analyticsOptions.appName
        ?: runCatching { context.applicationInfo.loadLabel(context.packageManager).toString() }.getOrNull()

    @Param(key = "appReleaseVersion")
    fun getAppReleaseVersion(): String? = analyticsOptions.appReleaseVersion ?: packageInfo?.versionName

    /**
     * The map is built fresh on each call from the Build constants and turned into a string by
     * StringUtil.
     */
    @Param(key = "deviceInfo")
    fun getDeviceInfo(): String? = StringUtil.toString(
        mapOf(
            "deviceBrand" to Build.BRAND,
            "deviceModel" to Build.MODEL,
            "osName" to "Android",
            "osVersion" to Build.VERSION.RELEASE
        )
    )

    /**
     * The locale is read on each call, so a change of the default locale shows up in the next
     * value, for example en-US.
     */
    @Param(key = "language")
    fun getLanguage(): String = Locale.getDefault().toLanguageTag()

    @Param(key = "libVersion")
    fun getLibVersion(): String = BuildInfo.VERSION

    @Param(key = "username")
    fun getUsername(): String? = analyticsOptions.username

    @Param(key = "userType")
    fun getUserType(): String? = analyticsOptions.userType

    @Param(key = "profileId")
    fun getProfileId(): String? = analyticsOptions.profileId
}

/**
 * The providers of the app session's params: its [SessionParams] and the device id of the core.
 */
class SessionParamsProvider(
    analyticsOptions: AnalyticsOptions,
    private val coreAnalytics: CoreAnalytics,
    session: Session
) : ParamsProviders {

    /**
     * The providers are this object, which supplies deviceUUID, and the session's SessionParams.
     */
    override val providers: List<Any> = listOf(this, session.sessionParams)

    @Param(key = "deviceUUID")
    fun getDeviceUUID(): String = coreAnalytics.coreParams.deviceId
}
