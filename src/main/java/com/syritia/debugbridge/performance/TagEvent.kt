package com.syritia.debugbridge.performance

/**
 * A step in the life of a tag's player, as a performance trace records it.
 */
sealed class TagEvent {
    class WebviewCreated : TagEvent()
    class PlayerCreated : TagEvent()
    class FullscreenRequested : TagEvent()

    override fun toString(): String = this::class.simpleName.toString()
}
