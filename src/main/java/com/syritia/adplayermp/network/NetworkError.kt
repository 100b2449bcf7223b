/*
 * Sealed set of failure kinds for network calls; each subclass hands a text to the shared message,
 * and the subclasses that override message expose their own field instead.
 */
package com.syritia.adplayermp.network

import kotlin.reflect.KClass

sealed class NetworkError(open val message: String?) {
    // Wraps an unexpected throwable, message taken from it
    data class Generic(val e: Throwable) : NetworkError(e.message)

    // Request was cancelled
    class Cancelled : NetworkError("Cancelled")

    data class Timeout(val connectionTimeoutMilli: Long, val readTimeoutMilli: Long)
        : NetworkError("Timeout($connectionTimeoutMilli, $readTimeoutMilli)")

    data class InvalidUrl(val url: String) : NetworkError("InvalidUrl($url)")

    class Protocol(message: String?) : NetworkError(message)

    data class InvalidResponse(override val message: String) : NetworkError(message)

    // Status code with an optional message
    data class Network(val code: Int, override val message: String?) : NetworkError("Network($code, $message)")

    data class SerializationError(val e: Throwable) : NetworkError(e.message)

    data class UnsupportedResponseType(val clazz: KClass<*>) : NetworkError("UnsupportedResponseType(${clazz.simpleName})")

    data class Native(override val message: String) : NetworkError(message)
}
