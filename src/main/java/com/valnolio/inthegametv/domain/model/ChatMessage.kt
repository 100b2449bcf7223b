/*
 * Chat message record whose content splits the text on single spaces, so "a  b" yields ["a", "",
 * "b"].
 */
package com.valnolio.inthegametv.domain.model

data class ChatMessage (
    var id: String?,
    val text: String,

    val userName: String,
    val avatar: String?,
    var timestamp: Long?
) {
    val content get() = text.split(" ")
}
