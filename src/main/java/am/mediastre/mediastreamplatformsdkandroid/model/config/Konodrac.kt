/*
 * Stores an enabled flag and an optional dataset id.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

import com.google.gson.annotations.SerializedName

data class Konodrac(
    val enabled: Boolean = false,
    @SerializedName("dataset_id") val datasetId: String? = null
)
