/*
 * Creates, once each on first access, the Room database named ITG with AppDatabase's migrations
 * and the private SharedPreferences file named after the package, both built from
 * LibraryModule.applicationContext.
 */
package com.valnolio.inthegametv.di

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import com.valnolio.inthegametv.data.db.AppDatabase

/**
 * Contains instances of the frequently used services.
 */
object DatabaseModule {
    private fun provideDB() =
        Room.databaseBuilder(LibraryModule.applicationContext,
            AppDatabase::class.java, "ITG").addMigrations(*AppDatabase.MIGRATIONS).build()

    private fun provideSharedPreferences(): SharedPreferences =
        LibraryModule.applicationContext
                .getSharedPreferences(
                        LibraryModule.applicationContext.packageName,
                        Context.MODE_PRIVATE)

    /**
     * The lazy block reads applicationContext, which is lateinit, so touching DB or
     * sharedPreferences before initializeDI throws.
     */
    internal val DB by lazy { provideDB() }
    internal val sharedPreferences by lazy { provideSharedPreferences() }
}
