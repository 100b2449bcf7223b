package com.galneria.live.data

/** Turns swiping between the home pages on or off (e.g. while a page scrolls sideways). */
interface SwipePageListener {
    fun setEnabled(enabled: Boolean)
}
