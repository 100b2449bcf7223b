/*
 * Logs the two block-all flags locally at priority 3 and exposes them as display text.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.Gson

data class BlockAllLog(val data: BlockAllLogData) : ILog {
    @Transient
    override val sendToRemote = false

    @Transient
    override val priority = 3

    init {
        println("init")
    }

    /**
     * Declared outside the constructor, so equals and hashCode ignore it; it points at the same
     * data object.
     */
    @Transient
    override val displayContent: ILogContent = data

    data class BlockAllLogData(
        val blockAllState: Boolean,
        val blockAllIncludingPauseAdState: Boolean
    ) : ILogContent {
        /**
         * Example: true and false give "Block all state: true, block all including pauseAd state:
         * false".
         */
        override fun toDisplayText(gson: Gson): String {
            return "Block all state: $blockAllState, block all including pauseAd state: $blockAllIncludingPauseAdState"
        }
    }
}
