package com.valnolio.inthegametv.flexi.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiPollTemplate

@Keep
data class PollTemplateResponse(
    val type: String?,
    @SerializedName("preEngagement")
    val preEngagement: IntermediateTemplateResponse,
    @SerializedName("postEngagement")
    val postEngagement: IntermediateTemplateResponse
) {
    companion object {
        fun toDomain(response: PollTemplateResponse): FlexiPollTemplate {
            // Only the exact string "listVertical" selects LIST_VERTICAL; any other value,
            // including null or "ListVertical", gives LIST_HORIZONTAL.
            val type = if (response.type == "listVertical"){
                FlexiPollTemplate.FlexiPollTemplateType.LIST_VERTICAL
            } else {
                FlexiPollTemplate.FlexiPollTemplateType.LIST_HORIZONTAL
            }
            val preEngagementDomain =
                IntermediateTemplateResponse.toDomain(response.preEngagement)
            val postEngagementDomain =
                IntermediateTemplateResponse.toDomain(response.postEngagement)
            return FlexiPollTemplate(type, preEngagementDomain, postEngagementDomain)
        }
    }
}
