/*
 * Passes each user storage call straight to UserDao, except clearUserPrefs, which goes to
 * ITGPreferences instead.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.ITGPreferences
import com.valnolio.inthegametv.data.db.dao.UserDao
import com.valnolio.inthegametv.data.db.model.UserDB
import kotlinx.coroutines.flow.Flow

class UserLocaleSourceImpl(
    private val userDao: UserDao,
    private val itgPreferences: ITGPreferences,
) : UserLocaleSource {

    /**
     * Clears only the phone and country code preferences; user rows stay until deleteAll is
     * called.
     */
    override fun clearUserPrefs() {
        itgPreferences.clearPhone()
        itgPreferences.clearCountryCode()
    }

    override fun deleteAll() {
        userDao.deleteAll()
    }

    override fun insert(userDB: UserDB) {
        userDao.insert(userDB)
    }

    override suspend fun getUserByForeignId(foreignId: String): UserDB? {
        return userDao.getUserByForeignId(foreignId)
    }

    override suspend fun getUser(): UserDB? {
        return userDao.getUser()
    }

    /**
     * Returns the DAO's Flow unchanged, so its emissions and threading are whatever UserDao
     * provides.
     */
    override fun observeUser(): Flow<UserDB?> {
        return userDao.observeUser()
    }
}
