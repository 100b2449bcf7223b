/*
 * Passes to the wrapped collector only the non-null value of each Resource.Success; any other
 * Resource is skipped without signal.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.useCase.base.Resource

import kotlinx.coroutines.flow.FlowCollector

class UserSnapshotCollector<T>(
    private val collector: FlowCollector<T>,
) : FlowCollector<Resource<T>> {
    override suspend fun emit(value: Resource<T>) {
        (value as? Resource.Success)?.value
            ?.let { collector.emit(it) }
    }
}
