/*
 * Ad insertion settings where every field but enabled is nullable, and asset_key_dash defaults to
 * null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class AdInsertionGoogle(val asset_key: String?, val source_id: String?, val video_id: String?, val enabled: Boolean, val asset_key_dash: String? = null)
