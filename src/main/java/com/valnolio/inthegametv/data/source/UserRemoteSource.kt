/*
 * Declares the remote user calls: fetching, registering and updating a user, plus geo data, the
 * avatar list and avatar cheers for a given channel slug.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.AvatarCategoryResponse
import com.valnolio.inthegametv.data.AvatarResponse
import com.valnolio.inthegametv.data.UserDetailsRemote
import com.valnolio.inthegametv.data.VisibleActivitiesRemote
import com.valnolio.inthegametv.data.model.GeoResponse
import com.valnolio.inthegametv.domain.model.UserRole

interface UserRemoteSource {
    /**
     * Callers that omit lastTs pass 0.
     */
    suspend fun getUser(lastTs: Long = 0): UserDetailsRemote
    suspend fun update(
        name: String,
        email: String,
        thumbnail: String,
        visibleActivitiesRemote: VisibleActivitiesRemote,
        foreignId: String,
        userRole: UserRole,
        )
    suspend fun getGeo(): GeoResponse
    suspend fun getAvatars(): List<AvatarResponse>
    /**
     * Unlike update, which returns nothing, register returns a UserDetailsRemote; it also takes an
     * account id and a language that update does not.
     */
    suspend fun register(
        accountId: String,
        userInitialName: String,
        email: String,
        thumbnail: String,
        foreignId: String,
        userRole: UserRole,
        language: String,
    ): UserDetailsRemote
    suspend fun getAvatarCheers(channelSlug: String): List<AvatarCategoryResponse>
}
