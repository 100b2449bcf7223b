package com.galneria.live.comun

import android.content.Context
import com.galneria.stickers.App
import java.util.UUID

/**
 * The ids that go with the app's events: each is made once (a random UUID) and kept in the app's
 * preferences, so it stays the same on later runs.
 */
enum class UniqueID {
    KEY_ADVERTISING_ID,
    KEY_COGNITO_ID;

    fun getID(): String {
        val preferences = App.APP.getSharedPreferences("UniqueID", Context.MODE_PRIVATE)
        return preferences.getString(name, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(name, it).apply() }
    }
}
