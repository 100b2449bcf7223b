/*
 * Casts each upstream value to Session, notifies the view's flexi controller, then passes the
 * session downstream; a value that is not a Session makes the cast throw.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.Session
import kotlinx.coroutines.flow.FlowCollector

internal class SessionMapCollector<T>(
    private val collector: FlowCollector<Session>,
    private val view: ITGOverlayView,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val session = value as Session
        view.flexiController.onBindingUpdated()
        collector.emit(session)
    }
}
