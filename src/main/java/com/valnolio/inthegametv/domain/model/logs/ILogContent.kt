/*
 * Log content whose default display text is its Gson JSON serialization.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.Gson

interface ILogContent {
    fun toDisplayText(gson: Gson): String = gson.toJson(this)
}
