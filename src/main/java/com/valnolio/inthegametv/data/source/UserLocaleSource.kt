/*
 * Declares local user storage: clearing stored preferences, inserting, deleting and reading user
 * rows, and a Flow that follows the stored user.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.db.model.UserDB
import kotlinx.coroutines.flow.Flow

interface UserLocaleSource {
    fun clearUserPrefs()
    fun deleteAll()
    fun insert(userDB: UserDB)
    suspend fun getUserByForeignId(foreignId: String): UserDB?
    suspend fun getUser(): UserDB?
    fun observeUser(): Flow<UserDB?>
}
