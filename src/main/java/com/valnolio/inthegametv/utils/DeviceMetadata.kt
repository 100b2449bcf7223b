/*
 * Plain value holder for a device's model, API level, RAM in GB and chipset text.
 */
package com.valnolio.inthegametv.utils

data class DeviceMetadata(
    val model: String,
    val osVersion: Int,
    val ramGB: Float,
    val chipset: String
)
