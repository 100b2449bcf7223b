/*
 * Key names used by ITGPreferences; the token key gets an environment suffix before it is used.
 */
@file:JvmName("ITGPreferencesKt")

package com.valnolio.inthegametv

internal const val USER_TOKEN = "userToken"

internal const val USER_PHONE = "userPhone"

internal const val USER_COUNTRY_CODE = "countryCode"

internal const val BLOCK_MENU = "block_menu"

internal const val BLOCK_SIDEBAR = "block_sidebar"

internal const val BLOCK_SLIP = "block_slip"

internal const val BLOCK_NOTIFICATIONS = "block_notifications"
