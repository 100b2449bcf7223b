/*
 * Constructs AddViewedSequenceItem on every invoke, handing it the user repository held by
 * RepositoryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.sequence.AddViewedSequenceItem

internal object AddViewedSequenceItemFactory :
    () -> AddViewedSequenceItem {
    override fun invoke() = AddViewedSequenceItem(RepositoryModule.userRepository)
}
