/*
 * Declares suspending calls that fetch flexi activities and sequences and report that a flexi was
 * viewed in a channel.
 */
package com.valnolio.inthegametv.domain.repository

import com.valnolio.inthegametv.domain.model.SequenceExtended
import com.valnolio.inthegametv.domain.useCase.activity.AnswerData
import com.valnolio.inthegametv.flexi.domain.model.Flexi

import kotlin.Unit

interface ActivityRepository {
	suspend fun fetchFlexi(id: String): Flexi
	/**
	 * Returns a raw String rather than a parsed Flexi.
	 */
	suspend fun fetchFlexiByUrl(url: String): String
	suspend fun fetchSequence(id: String): SequenceExtended
	suspend fun submitFlexiViewAction(channelSlug: String, activityId: String): AnswerData<Unit>
}
