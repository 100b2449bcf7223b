/*
 * Hands out a new SetRuntimeVars use case over RepositoryModule's channel repository on every
 * invoke.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.SetRuntimeVars

internal object SetRuntimeVarsFactory : () -> SetRuntimeVars {
  override fun invoke(): SetRuntimeVars = SetRuntimeVars(channelRepository =
      RepositoryModule.channelRepository)
}
