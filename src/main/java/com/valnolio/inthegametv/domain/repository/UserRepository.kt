/*
 * Declares user data access: fetching and observing the current user, avatars and cheers,
 * authentication, and updates applied to the domain User, to the stored UserDB, or remotely.
 */
package com.valnolio.inthegametv.domain.repository

import com.valnolio.inthegametv.data.db.model.UserDB
import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.model.Avatar
import com.valnolio.inthegametv.domain.model.AvatarCategory
import com.valnolio.inthegametv.domain.model.User
import com.valnolio.inthegametv.domain.model.UserRole

import kotlinx.coroutines.flow.Flow

interface UserRepository {
	suspend fun getAvatarCheers(channelSlug: String): List<AvatarCategory>
	suspend fun getAvatars(): List<Avatar>
	suspend fun fetchCurrentUser(): User
	suspend fun refreshStats(channelSlug: String)
	suspend fun authenticate(
		accountId: String,
		channelSlug: String,
		userInitialName: String,
		foreignId: String,
		avatarUrl: String,
		email: String,
		phone: String?,
		userRole: UserRole,
		language: String,
		enableGeo: Boolean
	): AuthResult

	/**
	 * updateUser is overloaded, with one version taking the domain User and the other taking
	 * UserDB.
	 */
	suspend fun updateUser(user: User)
	/**
	 * saveInstantly defaults to false, so callers must opt in to it.
	 */
	suspend fun updateUserRemotely(user: User, saveInstantly: Boolean = false)
	/**
	 * Both lookups return a nullable UserDB, so callers must handle null.
	 */
	suspend fun fetchUserByForeignId(foreignId: String): UserDB?
	suspend fun fetchCommonUser(): UserDB?
	suspend fun updateUser(userDB: UserDB)

	fun observeCurrentUser(): Flow<User>

	suspend fun clearUsers()
}
