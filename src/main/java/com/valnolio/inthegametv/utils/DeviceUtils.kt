/*
 * Classifies the device as TV, landscape mobile or portrait mobile and measures the usable window
 * size. TV detection through the UI mode service is checked first, and the orientation checks
 * exclude TVs. On Android R and newer, sizes come from the activity window bounds minus the system
 * bar insets; older versions read the default display metrics.
 */
package com.valnolio.inthegametv.utils

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import com.valnolio.inthegametv.domain.model.Device

object DeviceUtils {
    /**
     * A null context or a missing UI mode service yields false.
     */
    internal fun isTV(context: Context?): Boolean {
        return (context?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)
            ?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    fun device(context: Context): Device =
        when {
            isTV(context) -> Device.SMART_TV
            // TV is tested first, so only non-TV devices reach the orientation split.
            isLandscape(context) -> Device.MOBILE
            else -> Device.MOBILE_PORTRAIT
        }

    fun isMobile(context: Context): Boolean = !isTV(context)

    fun isLandscape(context: Context): Boolean {
            return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !isTV(context)
        }

    fun getScreenWidth(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            // Insets are read ignoring visibility, so the bars are subtracted even while hidden;
            // bounds 1080 wide with a 126 right inset give 954.
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val display = activity.windowManager.defaultDisplay
            val size = DisplayMetrics()
            display.getMetrics(size)
            size.widthPixels
        }
    }

    fun getScreenHeight(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars())
            windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            val display = activity.windowManager.defaultDisplay
            val size = DisplayMetrics()
            display.getMetrics(size)
            size.heightPixels
        }
    }
}
