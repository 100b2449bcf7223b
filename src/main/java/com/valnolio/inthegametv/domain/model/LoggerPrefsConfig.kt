/*
 * Holds optional logging flags, level numbers and user names.
 */
package com.valnolio.inthegametv.domain.model

data class LoggerPrefsConfig(
    val show: Boolean?,
    val send: Boolean?,
    val level: List<Int>?,
    val users: List<String>?
)
