/*
 * Reports whether right-to-left layout is active, as Translation decides.
 */
package com.valnolio.inthegametv.utils

object RTLUtils {
    fun isRTLEnabled(): Boolean {
        return Translation.isRTL()
    }
}
