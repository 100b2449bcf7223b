/*
 * Maps an extended sequence response into a domain SequenceExtended. The id, activitiesToShow and
 * items are built into a Sequence, with the items numbered by SequenceItemResponse's list mapper.
 * The flexi list is converted through FlexiResponse.
 */
package com.valnolio.inthegametv.data.model

import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.model.SequenceExtended
import com.valnolio.inthegametv.flexi.data.model.FlexiResponse

data class SequenceExtendedResponse(
    val id: String,
    val activitiesToShow: String,
    val items: List<SequenceItemResponse>,
    val flexis: List<FlexiResponse>?
) {
    companion object {
        fun SequenceExtendedResponse.toDomain(): SequenceExtended {
            // activitiesToShow is non-null here, so unlike SequenceResponse no "all" default is
            // needed. A null flexis list becomes an empty list, not null.
            return SequenceExtended(
                sequence = Sequence(
                    id = id,
                    activitiesToShow = activitiesToShow,
                    items = with(SequenceItemResponse) { items.toDomain() }
                ),
                flexis = flexis?.let { it ->
                    FlexiResponse.toDomain(it)
                } ?: emptyList()
            )
        }
    }
}
