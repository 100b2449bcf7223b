/*
 * Logs each value from the source flow and forwards it downstream as a Session or null.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.Session
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.flow.FlowCollector

class SessionStateFlowCollector<T>(
	private val collector: FlowCollector<Session?>,
	private val view: ITGOverlayView,
) : FlowCollector<T> {

	override suspend fun emit(value: T) {
      Logger.d(
          view.javaClass.simpleName,
          "sessionStateFlow = $value"
      )
      // Values that are not Resource.Success become null; a Success whose value is not a Session
      // throws ClassCastException.
      collector.emit((value as? Resource.Success<*>)?.value as Session?)
	}
}
