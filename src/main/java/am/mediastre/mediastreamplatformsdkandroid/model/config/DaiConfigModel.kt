/*
 * Holds seven nullable stream settings, so callers must null-check each one, including the
 * polling_frequency integer.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class DaiConfigModel(
    val hls_master_playlist: String?,
    val media_verification_url: String?,
    val metadata_url: String?,
    val polling_frequency: Int?,
    val session_update_url: String?,
    val stream_id: String?,
    val stream_manifest: String?
)
