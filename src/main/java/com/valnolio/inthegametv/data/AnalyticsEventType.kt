/*
 * String constants for five analytics event kinds, each value spelled like its name.
 */
package com.valnolio.inthegametv.data

class AnalyticsEventType {
    companion object {
        const val register = "register"
        const val login = "login"
        const val view = "view"
        const val engage = "engage"
        const val close = "close"
    }
}
