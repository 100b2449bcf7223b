/*
 * Exposes the SDK version string as a compile-time constant.
 */
package com.npaw.core

object BuildInfo {
    const val VERSION = "7.3.25-android-sdk"
}
