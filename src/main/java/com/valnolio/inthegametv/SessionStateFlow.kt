/*
 * Wraps a flow so that each collection passes its values through SessionStateFlowCollector,
 * turning them into nullable sessions.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.Session
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SessionStateFlow(
	private val source: Flow<Any?>,
	private val view: ITGOverlayView,
) : Flow<Session?> {

	/**
	 * Every collect builds a new wrapper, so each collection gets its own.
	 */
	override suspend fun collect(collector: FlowCollector<Session?>) {
		source.collect(SessionStateFlowCollector(collector, view))
	}
}
