/*
 * Assembles FindActivity from four use cases made by the other factory objects, plus the channel
 * repository, in constructor order.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.activity.FindActivity

internal object FindActivityFactory : () -> FindActivity {
    override fun invoke() = FindActivity(
        FindSequenceFactory(),
        FindFlexiFactory(),
        FetchSequenceFactory(),
        FetchFlexiFactory(),
        RepositoryModule.channelRepository
    )
}
