/*
 * Groups reels settings: optional nested ad options plus two optional integers, preload and
 * keepInMemory, read by Gson.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

import com.google.gson.annotations.SerializedName

data class ReelsConfig(
    @SerializedName("ads")
    val ads: ReelsAdsConfigModel? = null,
    @SerializedName("preload")
    val preload: Int? = null,
    @SerializedName("keepInMemory")
    val keepInMemory: Int? = null
)
