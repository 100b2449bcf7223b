/*
 * Wraps response text in a ChatMessage, leaving its other fields null or empty strings.
 */
package com.valnolio.inthegametv.data

import com.valnolio.inthegametv.domain.model.ChatMessage

data class ChatMessageResponse(val text: String) {
    companion object {
        fun ChatMessageResponse.toDomain(): ChatMessage {
            return ChatMessage(null, text, "", "", null)
        }
    }
}
