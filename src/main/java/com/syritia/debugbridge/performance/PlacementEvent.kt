package com.syritia.debugbridge.performance

/**
 * A step in the life of a placement, as a performance trace records it.
 */
sealed class PlacementEvent {
    class Attached : PlacementEvent()
    class Detached : PlacementEvent()
    class InView : PlacementEvent()
    class OutOfView : PlacementEvent()
    class TagAttached(val tagId: String) : PlacementEvent() {
        override fun toString(): String = "TagAttached($tagId)"
    }

    class TagAvailable(val tagId: String) : PlacementEvent() {
        override fun toString(): String = "TagAvailable($tagId)"
    }

    override fun toString(): String = this::class.simpleName.toString()
}
