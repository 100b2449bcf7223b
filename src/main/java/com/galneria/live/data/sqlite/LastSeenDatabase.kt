/*
 * Gives one shared LastSeenDatabase per process, built from the application context the first time
 * it is asked for.
 */
package com.galneria.live.data.sqlite

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/** The database of the last-seen videos; Room builds LastSeenDatabase_Impl. */
abstract class LastSeenDatabase : RoomDatabase() {
    abstract fun lastSeenVideoDao(): LastSeenVideoDao

    companion object {
        @Volatile
        private var instance: LastSeenDatabase? = null

        /**
         * Double-checked locking: once the database is built, the volatile read skips the lock,
         * and the second check inside the lock stops two threads from each building one.
         */
        fun get(context: Context): LastSeenDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, LastSeenDatabase::class.java, "last_seen.db")
                .build().also { instance = it }
        }
    }
}
