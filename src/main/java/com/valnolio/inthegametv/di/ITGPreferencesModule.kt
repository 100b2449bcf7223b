package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.ITGPreferences

/**
 * Contains instances of the frequently used services.
 */
object ITGPreferencesModule {

    /**
     * Wraps the single shared preferences instance, so every user of ITGPreferences reads and
     * writes the same store.
     */
    private fun provideITGPreferences(): ITGPreferences =
            ITGPreferences(DatabaseModule.sharedPreferences)

    internal val ITGPreferences by lazy { provideITGPreferences() }
}
