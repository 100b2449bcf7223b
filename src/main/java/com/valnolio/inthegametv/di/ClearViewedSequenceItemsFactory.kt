/*
 * Constructs ClearViewedSequenceItems per call, passing RepositoryModule's user repository as its
 * only dependency.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.sequence.ClearViewedSequenceItems

internal object ClearViewedSequenceItemsFactory :
    () -> ClearViewedSequenceItems {
    override fun invoke() = ClearViewedSequenceItems(RepositoryModule.userRepository)
}
