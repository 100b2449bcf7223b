/*
 * Suspends on RemoteFontManager.awaitFonts, then marks the given state flow as READY.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.utils.RemoteFontManager

import kotlinx.coroutines.flow.MutableStateFlow

suspend fun awaitFontsAndMarkReady(fontsMutex: MutableStateFlow<IFlexiWaitable.FlexiWaitableState>) {
    RemoteFontManager.awaitFonts()
    // READY is set only after awaitFonts returns; if that call throws, the state is left
    // unchanged.
    fontsMutex.value = IFlexiWaitable.FlexiWaitableState.READY
}
