/*
 * Validates usernames: 3 to 30 characters, each a letter, a digit or an allowed punctuation mark,
 * and not made only of spaces.
 */
package com.valnolio.inthegametv.utils

object ValidationUtils {
    private const val MAX_EMAIL_LENGTH = 50
    internal val ALLOWED_USERNAME_CHARS = listOf("'" , "-", "_", ".", " ")
    private val USERNAME_LENGTH = 3..30
    private val USERNAME_PREDICATE: (Char) -> Boolean = {
        it.isLetterOrDigit() || ALLOWED_USERNAME_CHARS.contains(it.toString())
    }


    /**
     * isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
     */
    fun String.isValidUsername(): Boolean =
        this.length in USERNAME_LENGTH &&
                this.toCharArray().all(USERNAME_PREDICATE) &&
                this.toCharArray().any { it != ' ' }
}
