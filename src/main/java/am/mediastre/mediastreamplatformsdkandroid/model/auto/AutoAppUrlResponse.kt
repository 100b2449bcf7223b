/*
 * Pairs a status string with a data string, both non-null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class AutoAppUrlResponse(
    val status: String,
    val data: String
)
