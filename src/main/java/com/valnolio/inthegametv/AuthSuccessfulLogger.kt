/*
 * Logs an authentication result together with the current user, which is fetched through
 * FetchCurrentUserFactory each time the logger is invoked.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.FetchCurrentUserFactory
import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.model.logs.AuthData
import com.valnolio.inthegametv.domain.model.logs.AuthDataLog
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.utils.Logger

class AuthSuccessfulLogger(
    private val result: AuthResult,
) {
    suspend operator fun invoke() {
        (FetchCurrentUserFactory()(Unit) as? Resource.Success)?.value?.let {
            Logger.quickLog(
                AuthDataLog(
                    AuthData(
                        it,
                        result.asString(),
                    ),
                ),
            )
        }
    }
}
