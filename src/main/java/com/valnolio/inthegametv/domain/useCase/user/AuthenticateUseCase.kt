/*
 * Starts a sign-in on the IO dispatcher. It generates a new session id on the channel repository,
 * turns optional fields into non-null defaults, and returns the user repository's AuthResult
 * unchanged.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.model.UserRole
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class AuthenticateUseCase(
    private val userRepository: UserRepository,
    private val channelRepository: ChannelRepository
) : UseCase<AuthenticateUseCase.AuthenticateParam, AuthResult>(Dispatchers.IO) {

    override suspend fun execute(parameters: AuthenticateParam): AuthResult {
        // The session id is generated before authenticate runs, so a new one exists even when
        // authentication fails.
        channelRepository.genSessionId()
        // Both null and empty become an empty string; any other value passes through as given.
        val solvedForeignId =
            if (parameters.foreignId.isNullOrEmpty()) "" else parameters.foreignId
        // Null becomes "en". Phone stays nullable, while channelSlug, avatarUrl and email turn
        // null into an empty string via orEmpty.
        val solvedLanguage = parameters.language ?: "en"
        return userRepository.authenticate(
            accountId = parameters.accountId,
            channelSlug = parameters.channelSlug.orEmpty(),
            userInitialName = parameters.userInitialName,
            foreignId = solvedForeignId,
            avatarUrl = parameters.avatarUrl.orEmpty(),
            email = parameters.email.orEmpty(),
            phone = parameters.phone,
            userRole = parameters.userRole,
            language = solvedLanguage,
            enableGeo = parameters.enableGeo
        )
    }

    data class AuthenticateParam(
        val accountId: String,
        val channelSlug: String?,
        val userInitialName: String,
        val foreignId: String?,
        val avatarUrl: String?,
        val email: String?,
        val phone: String?,
        val userRole: UserRole,
        val language: String? = "en",
        val enableGeo: Boolean
    )

}
