/*
 * Holds timing and routing settings with defaults. The MS properties widen to Long before
 * multiplying by 1000, so a pingTime of 5 gives 5000 and large values cannot overflow Int.
 */
package com.npaw.shared.core.nqs

open class Config(
    open val host: String = "",
    open val token: String? = null,
    open val pingTime: Int = 5,
    open val beatTime: Int = 30,
    open val sessionTime: Int = 120,
    open val cdnBalancer: Int = 1,
    open val videoTime: Int? = null
) {

    val pingTimeMS: Long
        get() = pingTime.toLong() * 1000

    val beatTimeMS: Long
        get() = beatTime.toLong() * 1000
}
