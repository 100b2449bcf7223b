/*
 * Supplies SetAllBlockedForSession on demand, wired to the session settings repository held by
 * RepositoryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.sessionSettings.SetAllBlockedForSession

internal object SetAllBlockedForSessionFactory : () -> SetAllBlockedForSession {
  /**
   * Each call builds a new instance.
   */
  override fun invoke(): SetAllBlockedForSession =
      SetAllBlockedForSession(sessionSettingsRepository = RepositoryModule.sessionSettingsRepository)
}
