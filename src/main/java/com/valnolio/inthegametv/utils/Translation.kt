/*
 * Gives the layout direction. A process-wide flag set through setRTL overrides everything, and
 * until it is set the instance method reads the context's configuration.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.view.View

class Translation(var context: Context?) {

    companion object {
        private var enabledRTL: Boolean? = null
        fun setRTL(isRTL: Boolean) {
            enabledRTL = isRTL
        }

        fun isRTL(): Boolean = enabledRTL ?: false
    }

    fun isRTL(): Boolean {
        if (enabledRTL == null) {
            // A null context or configuration gives false.
            return context?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL
        }
        return enabledRTL ?: false
    }
}
