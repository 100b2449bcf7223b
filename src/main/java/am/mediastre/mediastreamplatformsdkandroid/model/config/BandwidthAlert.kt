/*
 * Pairs a numeric limit with a show flag; both are required.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class BandwidthAlert(val limit: Int,val show: Boolean)
