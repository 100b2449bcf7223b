/*
 * Converts a Gson-parsed quiz template into the domain FlexiQuizTemplate: the type string picks
 * the list orientation, and each of the three engagement stages is mapped through
 * IntermediateTemplateResponse.toQuizDomain.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiQuizTemplate

data class QuizTemplateResponse(
    val type: String?,
    @SerializedName("preEngagement")
    val preEngagement: IntermediateTemplateResponse,
    @SerializedName("postEngagementWrong")
    val postEngagementWrong: IntermediateTemplateResponse,
    @SerializedName("postEngagementRight")
    val postEngagementCorrect: IntermediateTemplateResponse,
) {
    companion object {
        /**
         * Any type other than exactly "listVertical", null included, falls back to
         * LIST_HORIZONTAL; the JSON key "postEngagementRight" arrives as postEngagementCorrect.
         */
        fun QuizTemplateResponse.toDomain() = FlexiQuizTemplate(
            type = if (type == "listVertical") FlexiQuizTemplate.FlexiQuizTemplateType.LIST_VERTICAL else FlexiQuizTemplate.FlexiQuizTemplateType.LIST_HORIZONTAL,
            preEngagement = IntermediateTemplateResponse.toQuizDomain(preEngagement),
            postEngagementRight = IntermediateTemplateResponse.toQuizDomain(postEngagementCorrect),
            postEngagementWrong = IntermediateTemplateResponse.toQuizDomain(postEngagementWrong),
        )
    }
}
