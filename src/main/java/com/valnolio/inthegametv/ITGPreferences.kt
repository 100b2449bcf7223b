/*
 * Wraps SharedPreferences with typed getters and setters for a per-environment user token, a phone
 * number, a country code and four UI block flags. Every write uses commit(), so it runs
 * synchronously and returns whether the write succeeded.
 */
package com.valnolio.inthegametv

import android.content.SharedPreferences

class ITGPreferences(
    private val prefs: SharedPreferences,
) {

    fun setUserToken(env: String, token: String): Boolean {
        // The environment is added to the key as a suffix: env "prod" stores under
        // "userToken_prod", which keeps each environment's token separate.
        return prefs.edit().putString(USER_TOKEN + '_' + env, token).commit()
    }

    fun clearUserToken(env: String): Boolean {
        // Putting null removes the key, so getUserToken then returns null.
        return prefs.edit().putString(USER_TOKEN + '_' + env, null).commit()
    }

    fun getUserToken(env: String): String? {
        return prefs.getString(USER_TOKEN + '_' + env, null)
    }

    fun setPhone(phone: String): Boolean {
        return prefs.edit().putString(USER_PHONE, phone).commit()
    }

    fun setCountryCode(code: String): Boolean {
        return prefs.edit().putString(USER_COUNTRY_CODE, code).commit()
    }

    fun getCountryCode(): String? {
        return prefs.getString(USER_COUNTRY_CODE, null)
    }

    fun clearCountryCode(): Boolean {
        return prefs.edit().putString(USER_COUNTRY_CODE, null).commit()
    }

    fun getPhone(): String? {
        return prefs.getString(USER_PHONE, null)
    }

    fun clearPhone(): Boolean {
        return prefs.edit().putString(USER_PHONE, null).commit()
    }

    fun setBlockMenu(block: Boolean): Boolean {
        return prefs.edit().putBoolean(BLOCK_MENU, block).commit()
    }

    fun setBlockSidebar(block: Boolean): Boolean {
        return prefs.edit().putBoolean(BLOCK_SIDEBAR, block).commit()
    }

    fun setBlockSlip(block: Boolean): Boolean {
        return prefs.edit().putBoolean(BLOCK_SLIP, block).commit()
    }

    fun setBlockNotifications(block: Boolean): Boolean {
        return prefs.edit().putBoolean(BLOCK_NOTIFICATIONS, block).commit()
    }

    fun getBlockMenu(): Boolean {
        // A flag that was never set reads as false, so nothing is blocked by default.
        return prefs.getBoolean(BLOCK_MENU, false)
    }

    fun getBlockSidebar(): Boolean {
        return prefs.getBoolean(BLOCK_SIDEBAR, false)
    }

    fun getBlockSlip(): Boolean {
        return prefs.getBoolean(BLOCK_SLIP, false)
    }

    fun getBlockNotifications(): Boolean {
        return prefs.getBoolean(BLOCK_NOTIFICATIONS, false)
    }

    fun resetAll() {
        // Removes every key in this preferences file, including the tokens for all environments;
        // the commit result is discarded.
        prefs.edit().clear().commit()
    }
}
