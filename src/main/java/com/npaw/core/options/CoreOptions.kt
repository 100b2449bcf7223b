package com.npaw.core.options

/**
 * Options of the core: whether analytics is sent at all and the device id to send, when the host
 * gives one.
 */
open class CoreOptions {
    var enabled: Boolean = true
    var deviceId: String? = null
}
