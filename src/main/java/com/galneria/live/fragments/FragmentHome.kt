package com.galneria.live.fragments

/** A tab of the main screen: it gets the back press first and hears the player's full screen. */
interface FragmentHome {
    /** True when the fragment used the back press. */
    fun onBackPressed(): Boolean

    fun onEnterFullScreen() {}

    fun onExitFullScreen() {}
}
