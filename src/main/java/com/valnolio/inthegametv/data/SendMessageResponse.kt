/*
 * Wraps the single chat message carried in a send-message reply.
 */
package com.valnolio.inthegametv.data

internal data class SendMessageResponse(val message: ChatMessageResponse)
