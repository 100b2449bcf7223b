package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.flexi.domain.model.Flexi

/**
 * A sequence fetched or injected together with the flexis its items show.
 */
data class SequenceExtended(
    val sequence: Sequence,
    val flexis: List<Flexi>,
) : IActivity {
    override val id: String
        get() = sequence.id

    override fun getActivityType(): ActivityType = ActivityType.SEQUENCE

    override fun isAnswerEditable(): Boolean = false
}
