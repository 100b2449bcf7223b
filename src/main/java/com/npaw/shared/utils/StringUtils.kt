package com.npaw.shared.utils

/**
 * Turns a param value into the string that is sent.
 */
interface StringUtils {
    fun toString(value: Any): String
}
