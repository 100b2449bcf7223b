package am.mediastre.mediastreamplatformsdkandroid.reelsv2.models

import com.google.gson.annotations.SerializedName

/**
 * Single related reel item from the related API response (medias array).
 */
data class RelatedItem(
    @SerializedName("_id") val _id: String,
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("thumbnail") val thumbnail: String,
    @SerializedName("url") val url: String,
    @SerializedName("reloadParent") val reloadParent: Boolean
)
