/*
 * Drawable callback that sets the shared background state to READY; the drawable itself is
 * ignored, and only the callback's arrival matters.
 */
package com.valnolio.inthegametv.flexi

import android.graphics.drawable.Drawable

import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable

import kotlinx.coroutines.flow.MutableStateFlow

internal class BuildImageBackgroundNativeReady(
    private val backgroundMutex: MutableStateFlow<IFlexiWaitable.FlexiWaitableState>
): (Drawable) -> Unit {
    override fun invoke(drawable: Drawable) {
        // Collectors of this flow see the change, including any waitable built on the same
        // instance.
        backgroundMutex.value = IFlexiWaitable.FlexiWaitableState.READY
    }
}
