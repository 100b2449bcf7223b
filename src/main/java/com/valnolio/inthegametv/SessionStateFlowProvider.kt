/*
 * Builds a StateFlow of the current Session for an overlay view. Session resources from
 * ObserveSessionFactory pass through SessionResourceMap and SessionMapFlow, and nulls are dropped
 * along the way. The result is shared in the view's lifecycleScope, starts collecting immediately
 * and holds a default Session until the first emission.
 */
package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.ObserveSessionFactory
import com.valnolio.inthegametv.domain.model.Session
import com.valnolio.inthegametv.domain.useCase.base.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn

/**
 * Observes the session, notifying the view's flexi controller on every update.
 */
internal class SessionStateFlowProvider(
    private val view: ITGOverlayView,
) : () -> StateFlow<Session> {
    /**
     * Each call builds a new pipeline and starts a new collection.
     */
    override operator fun invoke(): StateFlow<Session> {
        val resources: Flow<Resource<Session>> = ObserveSessionFactory()(Unit)
        return SessionMapFlow(SessionResourceMap(resources, view), view)
            .filterNotNull()
            .stateIn(
                scope = view.lifecycleScope,
                started = SharingStarted.Eagerly,
                initialValue = Session(),
            )
    }
}

internal fun SessionResourceMap(resources: Flow<Any?>, view: ITGOverlayView) = SessionStateFlow(resources, view).filterNotNull()
