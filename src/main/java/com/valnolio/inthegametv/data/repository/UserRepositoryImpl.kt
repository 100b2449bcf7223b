/*
 * Keeps the signed-in user consistent across a local user store, a remote user service and a
 * per-environment saved token. `authenticate` reads the token and the locally saved user. It
 * either refreshes that user from the server (`loadExistingUser`) or registers a fresh one
 * (`putUser`); both paths finish by writing the merged `User` locally. Remote data is folded into
 * the local user by `copyUser`, which takes profile fields from the server and merges activities
 * by id. Remote updates run one at a time under a mutex, and `observeCurrentUser` exposes local
 * changes as a `Flow`.
 */
package com.valnolio.inthegametv.data.repository

import com.valnolio.inthegametv.data.ActivityItemRemote.Companion.toDomain
import com.valnolio.inthegametv.data.AvatarCategoryResponse
import com.valnolio.inthegametv.data.AvatarResponse
import com.valnolio.inthegametv.data.StatisticItemRemote.Companion.toDomain
import com.valnolio.inthegametv.data.UserDetailsRemote
import com.valnolio.inthegametv.data.VisibleActivitiesRemoteResponse.Companion.toDomain
import com.valnolio.inthegametv.data.db.model.UserDB
import com.valnolio.inthegametv.data.db.model.UserDB.Companion.toUserDomain
import com.valnolio.inthegametv.data.model.GeoResponse.Companion.toDomain
import com.valnolio.inthegametv.data.source.UserLocaleSource
import com.valnolio.inthegametv.data.source.UserRemoteSource
import com.valnolio.inthegametv.data.source.UserTokenSource
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.model.Avatar
import com.valnolio.inthegametv.domain.model.AvatarCategory
import com.valnolio.inthegametv.domain.model.User
import com.valnolio.inthegametv.domain.model.User.Companion.toUserDB
import com.valnolio.inthegametv.domain.model.UserRole
import com.valnolio.inthegametv.domain.model.VisibleActivities
import com.valnolio.inthegametv.domain.model.logs.SystemErrorLog
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.utils.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.valnolio.inthegametv.data.UserDetailsRemote.Companion.toUser
import com.valnolio.inthegametv.domain.model.VisibleActivities.Companion.toRemoteModel

class UserRepositoryImpl(
    private val userLocaleSource: UserLocaleSource,
    private val userRemoteSource: UserRemoteSource,
    private val userTokenSource: UserTokenSource
) : UserRepository {
    /**
     * Serializes `updateUserRemotely`, so each remote update and the local write after it finish
     * before the next one starts.
     */
    private val updateUserMutex = Mutex()

    override suspend fun authenticate(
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
    ): AuthResult {
        return coroutineScope {
            val userToken = userTokenSource.getUserToken(env = LibraryModule.environment.envName)
            val currentUserDB = fetchCommonUser()
            // The existing-user path needs three things: a non-empty token, a saved user, and a
            // matching `foreignId`. If the token is missing or the saved user has another
            // `foreignId`, the code registers a new user, which wipes local user data.
            if (!userToken.isNullOrEmpty() && currentUserDB != null && currentUserDB.foreignId == foreignId) {
                loadExistingUser(
                    foreignId,
                    channelSlug,
                    userInitialName,
                    email,
                    phone,
                    avatarUrl,
                    userRole
                )
            } else {
                putUser(accountId, userInitialName, avatarUrl, email, phone, foreignId, userRole, language, enableGeo)
            }
        }
    }

    private suspend fun loadExistingUser(
        foreignId: String,
        channelSlug: String,
        userInitialName: String,
        currentInitialMail: String?,
        currentInitialPhone: String?,
        currentInitialThumbnail: String?,
        currentInitialUserRole: UserRole,
    ): AuthResult {
        // Prefers the row for this `foreignId` and falls back to the common user. If neither
        // exists, `error` throws `IllegalStateException`.
        val currentUserDB: UserDB = fetchUserByForeignId(foreignId) ?: fetchCommonUser() ?: error("Saved user is null")
        var currentUser = currentUserDB.toUserDomain()
        // The per-channel timestamp from the saved user is sent as the argument of the remote
        // `getUser` call.
        val lastTS = currentUser.getLastTS(channelSlug)
        val remoteUser: UserDetailsRemote = fetchCurrentUserRemote(lastTS)
        var actualUserInitialName = remoteUser.name
        var actualUserInitialThumbnail = remoteUser.thumbnail
        var actualUserInitialUserRole = remoteUser.role
        var actualUserInitialMail = remoteUser.email
        // The phone baseline comes from the local row, because the remote details are never read
        // for a phone.
        var actualUserInitialPhone = currentUserDB.phone
        // Each caller value counts as unchanged when it is blank or null or equals the remote
        // value; the role key must match exactly. For example, a name of "" against remote "Ann"
        // passes, while "Bob" against "Ann" takes the else branch.
        if ((userInitialName.isEmpty() || userInitialName == remoteUser.name) &&
            ((currentInitialThumbnail.isNullOrEmpty() || currentInitialThumbnail == remoteUser.thumbnail)) &&
            (currentInitialUserRole.key == remoteUser.role) &&
            (currentInitialMail == null || currentInitialMail == remoteUser.email)
        ) {
            // A differing phone alone never triggers a remote call; it is only stored locally
            // together with the refreshed remote data.
            if (currentInitialPhone != actualUserInitialPhone) {
                currentUser = currentUserDB.toUserDomain().copyUser(remoteUser).copy(
                    phone = currentInitialPhone
                )
                updateUser(currentUser)
            } else {
                currentUser = currentUserDB.toUserDomain().copyUser(remoteUser)
                updateUser(currentUser)
            }
        } else {
            // Any caller value that is non-empty, or non-null for mail, overrides the remote
            // value. A differing role replaces the remote role with the caller's key.
            if (userInitialName.isNotEmpty()) actualUserInitialName = userInitialName
            if (!currentInitialThumbnail.isNullOrEmpty()) actualUserInitialThumbnail =
                currentInitialThumbnail
            if (currentInitialUserRole.key != remoteUser.role) actualUserInitialUserRole =
                currentInitialUserRole.key
            if (currentInitialMail != null) actualUserInitialMail = currentInitialMail
            if (currentInitialPhone != actualUserInitialPhone) actualUserInitialPhone =
                currentInitialPhone
            currentUser = currentUserDB.toUserDomain().copyUser(remoteUser).copy(
                name = actualUserInitialName,
                email = actualUserInitialMail,
                phone = actualUserInitialPhone,
                userRole = actualUserInitialUserRole,
                thumbnail = actualUserInitialThumbnail
            )
            // Pushes the merged profile and then saves it locally. There is no catch here, so a
            // failure propagates out of `authenticate`.
            updateUserRemotely(currentUser)
        }
        Logger.d(this::class.simpleName, "User login")
        return AuthResult.Login
    }

    private suspend fun putUser(
        accountId: String,
        userInitialName: String,
        avatarUrl: String,
        email: String,
        phone: String?,
        foreignId: String,
        userRole: UserRole,
        language: String,
        enableGeo: Boolean
    ): AuthResult {
        try {
            // The token is stored only when the response carries one; otherwise the old token
            // stays in place.
            val registeredUser = userRemoteSource.register(accountId, userInitialName, email, avatarUrl, foreignId, userRole, language)
            registeredUser.token?.let { userToken ->
                userTokenSource
                    .setUserToken(env = LibraryModule.environment.envName, token = userToken)
            }
            // Clears preferences and every stored user before saving, so the newly registered user
            // is the only local row.
            userLocaleSource.clearUserPrefs()
            userLocaleSource.deleteAll()

            val registeredUserDomain = registeredUser.toUser(foreignId).toUserDomain()
            val user = registeredUserDomain
                .let {
                    // Geo data is requested only when `enableGeo` is set. A failure in `getGeo` is
                    // caught below like any other exception and returns `AuthResult.Error`, even
                    // though the token was already saved.
                    if(!enableGeo) it else {
                        it.copy(
                            geoData = userRemoteSource.getGeo().toDomain()
                        )
                    }
                }.copy(
                    phone = phone
                )
                .updateTS(User.calcLastTSSnapshots(registeredUserDomain.activities))
            updateUser(user)
            Logger.d(this::class.simpleName, "Registered user: $registeredUser")
            return AuthResult.Registered
        } catch (e: Exception) {
            Logger.quickLog(SystemErrorLog(error = SystemErrorLog.ErrorData(e.stackTraceToString())))
            Logger.e(this::class.simpleName, "User registration failed $e")
            e.printStackTrace()
            return AuthResult.Error(e)
        }
    }

    override suspend fun updateUserRemotely(user: User, saveInstantly: Boolean) {
        try {
            // With `saveInstantly`, the local store is written before the network call, so
            // observers see the change at once. That write stays in place if the remote update
            // then fails.
            if (saveInstantly) updateUser(user)
            updateUserMutex.withLock {
                userRemoteSource.update(
                    user.name,
                    user.email,
                    user.thumbnail,
                    user.visibleActivities.toRemoteModel(),
                    user.foreignId,
                    user.userRoleAsEnum()
                )
                // The local save happens after the remote call succeeds, inside the lock, so a
                // second update cannot interleave between them.
                updateUser(user)
            }
        } catch(e : Exception){
            Logger.e(this::class.simpleName, "User updating failed $e")
            e.printStackTrace()
            Logger.quickLog(SystemErrorLog(error = SystemErrorLog.ErrorData(e.stackTraceToString())))
            // The exception is rethrown after logging, so callers decide how to recover.
            throw e
        }
    }

    /**
     * Unlike the `UserDB` overload, this insert runs on the caller's dispatcher without switching
     * to IO.
     */
    override suspend fun updateUser(user: User) {
        val userDb = user.toUserDB()
        userLocaleSource.insert(userDb)
    }
    override suspend fun updateUser(userDB: UserDB) {
        withContext(Dispatchers.IO) {
            userLocaleSource.insert(userDB)
        }
    }


    override suspend fun clearUsers() {
        withContext(Dispatchers.IO) {
            userLocaleSource.deleteAll()
        }
    }

    override suspend fun fetchUserByForeignId(foreignId: String): UserDB? {
        return withContext(Dispatchers.IO) {
            userLocaleSource.getUserByForeignId(foreignId)
        }
    }

    override suspend fun fetchCommonUser(): UserDB? {
        return withContext(Dispatchers.IO) {
            userLocaleSource.getUser()
        }
    }

    override suspend fun fetchCurrentUser(): User {
        // Throws `IllegalStateException` when nothing is saved, and reads on the caller's
        // dispatcher.
        return userLocaleSource.getUser()?.toUserDomain() ?: error("No user saved")
    }

    /**
     * Null emissions are dropped, so collectors only receive states in which a user is saved; each
     * non-null emission is converted to the domain model.
     */
    override fun observeCurrentUser(): Flow<User> {
        return userLocaleSource
            .observeUser()
            .filterNotNull()
            .map { it.toUserDomain() }
    }

    /**
     * Fetches remote details since the channel's timestamp and stores them merged into the current
     * user; the result is saved locally only, never sent back.
     */
    override suspend fun refreshStats(channelSlug: String) {
        val currentUser = fetchCurrentUser()
        val lastTS: Long = currentUser.getLastTS(channelSlug)
        val user = fetchCurrentUserRemote(lastTS)
        val actualUser: User = currentUser.copyUser(user)
        updateUser(actualUser)
    }

    private fun User.copyUser(newUser: UserDetailsRemote): User {
        // Null remote activities become an empty list, which keeps every local activity.
        val userActivities = newUser.activities.toDomain() ?: emptyList()
        return this.copy(
            name = newUser.name,
            email = newUser.email,
            thumbnail = newUser.thumbnail,
            type = newUser.type,
            level = newUser.level,
            language = newUser.language,
            active = newUser.active,
            visibleActivities = newUser.visibleActivities.toDomain(),
            activities = this.activities.filterNot { activityItem ->
                userActivities.any { userActivity ->
                    userActivity.id == activityItem.id
                }
            } + userActivities,
            stats = newUser.stats.toDomain() ?: emptyList()
        ).updateTS(User.calcLastTSSnapshots(userActivities))
    }

    /**
     * The timestamp is passed through unchanged as the single argument of the remote `getUser`
     * call.
     */
    private suspend fun fetchCurrentUserRemote(lastTS: Long): UserDetailsRemote {
        return userRemoteSource.getUser(
            lastTS
        )
    }

    override suspend fun getAvatarCheers(channelSlug: String): List<AvatarCategory> {
        return AvatarCategoryResponse.toDomain(userRemoteSource
            .getAvatarCheers(channelSlug))
    }

    override suspend fun getAvatars(): List<Avatar> {
        return AvatarResponse.toDomain(userRemoteSource
            .getAvatars())
    }
}
