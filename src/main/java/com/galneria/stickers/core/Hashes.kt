package com.galneria.stickers.core

import java.security.MessageDigest

/** Names derived from a text: the hex SHA-256 of it. */
object Hashes {
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
