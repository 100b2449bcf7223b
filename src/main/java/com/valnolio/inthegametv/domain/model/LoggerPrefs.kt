/*
 * Wraps the logging settings in a single logs field.
 */
package com.valnolio.inthegametv.domain.model

data class LoggerPrefs(
    val logs: LoggerPrefsConfig
)
