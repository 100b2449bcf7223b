/*
 * Returns a new ProcessVariables per invoke, built from the user and channel repositories, both of
 * which are read from RepositoryModule during that call.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.variable.ProcessVariables

internal object ProcessVariablesFactory : () -> ProcessVariables {
    override fun invoke(): ProcessVariables {
        return ProcessVariables(
            userRepository = RepositoryModule.userRepository,
            channelRepository = RepositoryModule.channelRepository,
        )
    }
}
