package com.syritia.adplayer.analytics.crashreporitng

import androidx.lifecycle.Lifecycle

/**
 * The application state a lifecycle event leaves the app in, as crash reports name it.
 */
internal fun Lifecycle.Event.getDescription(): String = when (this) {
    Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_STOP -> "background"
    Lifecycle.Event.ON_START, Lifecycle.Event.ON_PAUSE -> "visible"
    Lifecycle.Event.ON_RESUME -> "foreground"
    Lifecycle.Event.ON_DESTROY -> "destroyed"
    Lifecycle.Event.ON_ANY -> "any"
}
