package com.syritia.adplayer

/**
 * Why a tag could not be given to the publisher.
 */
sealed class AdPlayerError(val message: String) {
    /** The SDK itself failed, e.g. a dependency was not set up. */
    class Internal(message: String) : AdPlayerError(message)

    /** The call's arguments can't be used. */
    class InvalidInput(message: String) : AdPlayerError(message)

    /** The tag was never registered through initializePublisher. */
    class Uninitialized(message: String) : AdPlayerError(message)

    override fun toString(): String = "${this::class.simpleName}($message)"
}
