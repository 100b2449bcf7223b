/*
 * String constants for the two client kinds, mobile and tv.
 */
package com.valnolio.inthegametv.data

class AnalyticsEventClientType {
    companion object {
        const val mobile = "mobile"
        const val tv = "tv"
    }
}
