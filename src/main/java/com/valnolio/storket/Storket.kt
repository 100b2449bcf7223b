/*
 * Declares the settings every Storket client is given and an init contract that yields a stream of
 * JSON objects.
 */
package com.valnolio.storket

import com.google.gson.JsonObject
import kotlinx.coroutines.flow.Flow

abstract class Storket(
    protected val initURL: String,
    protected val pingURL: String,
    protected val accountId: String,
    protected val channelSlug: String,
    protected val mode: Mode,
) {

    /**
     * The type string fills the URL template's type placeholder.
     */
    enum class Mode(val type: String) {
        STORKET("storket"),
        INJECTION("injection"),
        CHAT("chat"),
        STATS("stats")
    }

    abstract fun init(): Flow<JsonObject>
}
