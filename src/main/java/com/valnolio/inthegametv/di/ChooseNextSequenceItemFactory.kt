/*
 * Creates a ChooseNextSequenceItem per call, and unlike the other factories here it passes no
 * repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.sequence.ChooseNextSequenceItem

internal object ChooseNextSequenceItemFactory :
    () -> ChooseNextSequenceItem {
    override fun invoke() = ChooseNextSequenceItem()
}
