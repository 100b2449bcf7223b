/*
 * Logs a clock count locally at priority 3 and uses the data itself as display content.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.Gson

data class CountClockLog(val data: CountClockLogData) : ILog {
    @Transient
    override val sendToRemote = false

    @Transient
    override val priority = 3

    @Transient
    override val displayContent: ILogContent = data

    data class CountClockLogData(val count: Int) : ILogContent {
        override fun toDisplayText(gson: Gson): String {
            // A count of 4 displays as "Count clocks: 4".
            return "Count clocks: $count"
        }
    }
}
