/*
 * Converts one engagement section, made of an optional video rectangle plus a list of element
 * responses, into the intermediate template of either the poll or the quiz domain model. Both
 * converters do the same mapping and differ only in the result type.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.valnolio.inthegametv.flexi.domain.model.FlexiPollTemplate
import com.valnolio.inthegametv.flexi.domain.model.FlexiQuizTemplate
import com.valnolio.inthegametv.flexi.data.model.FlexiElementResponse.Companion.toDomain

data class IntermediateTemplateResponse(
    val rect: FlexiVideoRectResponse?,
    val elements: List<FlexiElementResponse>
) {
    companion object {
        fun toDomain(response: IntermediateTemplateResponse): FlexiPollTemplate.IntermediateTemplate {
            // A missing rect stays null instead of failing the conversion.
            val rectDomain = response.rect?.let { FlexiVideoRectResponse.toDomain(it) }
            val elementsDomain = response.elements.map { it.toDomain() }
            return FlexiPollTemplate.IntermediateTemplate(rectDomain, elementsDomain)
        }

        fun toQuizDomain(response: IntermediateTemplateResponse): FlexiQuizTemplate.IntermediateTemplate {
            val rectDomain = response.rect?.let { FlexiVideoRectResponse.toDomain(it) }
            val elementsDomain = response.elements.map { it.toDomain() }
            return FlexiQuizTemplate.IntermediateTemplate(rectDomain, elementsDomain)
        }
    }
}
