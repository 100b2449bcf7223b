/*
 * Room DAO for the User table, with the SQL implementation generated by Room. insert replaces any
 * row with the same primary key, and observeUser emits again when the table changes.
 */
package com.valnolio.inthegametv.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.valnolio.inthegametv.data.db.model.UserDB
import kotlinx.coroutines.flow.Flow

/**
 * The one signed-in user: a new sign-in replaces the row.
 */
@Dao
interface UserDao {
    @Query("DELETE FROM User")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userDB: UserDB)

    /**
     * Returns null when no row has that foreignId.
     */
    @Query("SELECT * FROM User WHERE foreignId = :foreignId LIMIT 1")
    fun getUserByForeignId(foreignId: String): UserDB?

    @Query("SELECT * FROM User LIMIT 1")
    fun getUser(): UserDB?

    @Query("SELECT * FROM User LIMIT 1")
    fun observeUser(): Flow<UserDB?>
}
