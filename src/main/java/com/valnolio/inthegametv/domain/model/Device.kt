/*
 * Maps string device keys to a fixed set of device kinds.
 */
package com.valnolio.inthegametv.domain.model

enum class Device(val deviceKey: String) {
    SMART_TV("smartTV"),
    MOBILE("mobile"),
    MOBILE_PORTRAIT("mobilePortrait");

    companion object {
        val defaultDevices = listOf(SMART_TV, MOBILE, MOBILE_PORTRAIT)

        /**
         * Unknown keys are dropped rather than failing; a null list yields null, not the defaults.
         */
        fun toDevices(keys: List<String>?): List<Device>? {
            return keys?.mapNotNull { key ->
                Device.values().firstOrNull { it.deviceKey ==  key}
            }
        }
    }
}
