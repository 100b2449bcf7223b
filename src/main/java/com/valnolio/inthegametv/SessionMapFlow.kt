/*
 * Wraps a Session flow so that each collection sends every item through SessionMapCollector before
 * it reaches the collector.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.Session
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SessionMapFlow(
    private val flow: Flow<Session>,
    private val view: ITGOverlayView,
) : Flow<Session> {
    override suspend fun collect(collector: FlowCollector<Session>) =
        flow.collect(SessionMapCollector(collector, view))
}
