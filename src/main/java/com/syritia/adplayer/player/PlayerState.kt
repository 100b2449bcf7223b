package com.syritia.adplayer.player

/**
 * The state of a tag's player as its web player reports it: before anything plays, playing or
 * paused (an ad, which may have been skipped, or the content), between two ads, stopped, or taken
 * out of its placement (with the state it had there).
 */
sealed class PlayerState {
    class Initial : PlayerState()

    sealed class Playing : PlayerState() {
        data class Ad(val wasSkipped: Boolean = false) : Playing()
        class Content : Playing()
    }

    sealed class Paused : PlayerState() {
        data class Ad(val wasSkipped: Boolean = false) : Paused()
        class Content : Paused()
    }

    class InBetweenAds : PlayerState()
    class Stopped : PlayerState()
    data class Detached(val prevState: PlayerState?) : PlayerState()

    override fun toString(): String = this::class.simpleName.toString()
}
