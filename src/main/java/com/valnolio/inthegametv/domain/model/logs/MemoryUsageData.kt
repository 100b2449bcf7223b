/*
 * Log content carrying a memory usage report as one preformatted string.
 */
package com.valnolio.inthegametv.domain.model.logs

data class MemoryUsageData(
    val usageLog: String
): ILogContent
