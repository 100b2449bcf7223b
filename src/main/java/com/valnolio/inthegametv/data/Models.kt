/*
 * Declares ENABLED_BIT, a module-internal constant with the value 1.
 */
package com.valnolio.inthegametv.data

internal const val ENABLED_BIT = 1
