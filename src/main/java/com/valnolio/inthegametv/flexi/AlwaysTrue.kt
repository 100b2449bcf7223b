/*
 * Suspend function that returns true on every call and nothing else.
 */
package com.valnolio.inthegametv.flexi

internal suspend fun alwaysTrue() = true
