/*
 * Holds a channel's settings and decides, from its JSON page settings, whether logs are sent for a
 * given user.
 */
package com.valnolio.inthegametv.data

import com.google.gson.Gson
import com.valnolio.inthegametv.domain.model.LoggerPrefs

data class Channel(
    val channel: String,
    val additionalPageSettings: String,
    val urlB64: String
) {
    fun shouldSendLogs(foreignId: String?): Boolean {
        try {
            val logSettings = Gson().fromJson(this.additionalPageSettings, LoggerPrefs::class.java)
            // A null or false send flag disables logging.
            val shouldSend = logSettings.logs.send == true
            // A missing users list turns logging off, unlike an empty list.
            val allUsers = logSettings.logs.users ?: return false
            val userInclude = if (allUsers.isEmpty()) {
                // ei ole lisatud ühtegi userit -> logime kõikide puhul
                true
            } else if (allUsers.contains(foreignId)) {
                // kui userite list sisaldab selle isiku id-d, siis võime logida
                true
            } else {
                false
            }
            return shouldSend && userInclude
        } catch (e: Exception) {
            e.printStackTrace()
            // Unparsable settings, or a null result from Gson, make this return false.
            return false
        }
    }
}
