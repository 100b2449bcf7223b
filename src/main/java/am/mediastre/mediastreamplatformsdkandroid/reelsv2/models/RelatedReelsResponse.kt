package am.mediastre.mediastreamplatformsdkandroid.reelsv2.models

import com.google.gson.annotations.SerializedName

/**
 * Response from the related reels API.
 */
data class RelatedReelsResponse(
    @SerializedName("title") val title: String,
    @SerializedName("mobileTitle") val mobileTitle: String? = null,
    @SerializedName("timer") val timer: String? = null,
    @SerializedName("display") val display: Int,
    @SerializedName("autoStart") val autoStart: Int? = null,
    @SerializedName("replayText") val replayText: String? = null,
    @SerializedName("medias") val medias: List<RelatedItem>
)
