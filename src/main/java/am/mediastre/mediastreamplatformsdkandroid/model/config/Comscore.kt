/*
 * Measurement settings that default to disabled with no base URL, so construction needs no
 * arguments.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Comscore (val enabled: Boolean = false, val base_measurement_url:String? =null )
