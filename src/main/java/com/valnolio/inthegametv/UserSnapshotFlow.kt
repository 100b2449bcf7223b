/*
 * Presents a Flow of Resource-wrapped user snapshots as plain snapshots by collecting the source
 * through UserSnapshotCollector, which drops non-successful items.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.UserSnapshot
import com.valnolio.inthegametv.domain.useCase.base.Resource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserSnapshotFlow(
    private val flow: Flow<Resource<UserSnapshot>>,
) : Flow<UserSnapshot> {
    override suspend fun collect(collector: FlowCollector<UserSnapshot>) =
        flow.collect(UserSnapshotCollector(collector))
}
