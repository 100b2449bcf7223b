/*
 * Network states as single objects whose toString gives their names.
 */
package com.syritia.adplayer

sealed interface NetworkState

object Connected : NetworkState {
    override fun toString() = "Connected"
}

object NetworkLoss : NetworkState {
    override fun toString() = "NetworkLoss"
}
