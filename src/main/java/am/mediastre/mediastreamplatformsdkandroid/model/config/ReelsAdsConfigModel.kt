/*
 * Carries optional ad settings for reels, each field mapped by Gson from its named JSON key.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a missing key leaves null.
 */
data class ReelsAdsConfigModel(
    @SerializedName("showTitle")
    val showTitle: Boolean? = null,
    @SerializedName("showDescription")
    val showDescription: Boolean? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("interval")
    val interval: Int? = null,
)
