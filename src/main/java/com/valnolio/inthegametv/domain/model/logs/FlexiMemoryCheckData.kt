/*
 * Memory-check log content whose required, available and skipped values are all kept as strings.
 */
package com.valnolio.inthegametv.domain.model.logs

data class FlexiMemoryCheckData(
    val requireMemory: String,
    val availableMemory: String,
    val skipped: String
): ILogContent
