/*
 * Alpha bounds: 1f is fully opaque and 0f is fully transparent.
 */
package com.valnolio.inthegametv.utils

object Const {
    const val MAX_ALPHA = 1f
    const val MIN_ALPHA = 0f
}
