/*
 * Contract for log entries: content to display, which may be null, a numeric priority and a
 * remote-send flag.
 */
package com.valnolio.inthegametv.domain.model.logs

interface ILog {
    val displayContent: ILogContent?
    val priority: Int
    val sendToRemote: Boolean
}
