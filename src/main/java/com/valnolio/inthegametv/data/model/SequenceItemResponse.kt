/*
 * Converts sequence item responses into domain SequenceItems and records each item's position in
 * its list. The list mapper passes each element's zero-based index to the single-item mapper,
 * which uses it as the index and as a fallback id.
 */
package com.valnolio.inthegametv.data.model

import com.valnolio.inthegametv.data.Conditional
import com.valnolio.inthegametv.domain.model.SequenceItem

data class SequenceItemResponse(
    val id: String?,
    val timeToStay: Int,
    val module: String,
    val conditional: Conditional,
    val delayTime: Long,
    val feedbackTime: Long,
    val isDelay: Boolean,
    val isPause: Boolean
) {
    companion object {
        /**
         * A null id is replaced by the position as text. For example, the third item with a null
         * id gets index 2 and id "2", while a server-given id is kept as is.
         */
        fun SequenceItemResponse.toDomain(position: Int): SequenceItem {
            return SequenceItem(
                index = position,
                id = id ?: position.toString(),
                timeToStay = timeToStay,
                module = module,
                conditional = conditional,
                delayTime = delayTime,
                feedbackTime = feedbackTime,
                isDelay = isDelay,
                isPause = isPause
            )
        }

        /**
         * mapIndexed keeps the list order, so index always equals the item's place in the server
         * list. An empty list gives an empty list.
         */
        fun List<SequenceItemResponse>.toDomain(): List<SequenceItem> {
            return mapIndexed { index, item ->
                item.toDomain(index)
            }
        }
    }
}
