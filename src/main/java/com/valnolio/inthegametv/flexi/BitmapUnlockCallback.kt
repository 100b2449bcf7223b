/*
 * Callback that takes an optional bitmap, ignores it, and asks IFlexiWaitable to unlock the held
 * state flow whether or not a bitmap arrived.
 */
package com.valnolio.inthegametv.flexi

import android.graphics.Bitmap

import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable

import kotlinx.coroutines.flow.MutableStateFlow

class BitmapUnlockCallback(
    private val elementMutex : MutableStateFlow<IFlexiWaitable.FlexiWaitableState>
) : (Bitmap?) -> Unit {
    override fun invoke(bimtpap : Bitmap?) {
        IFlexiWaitable.tryUnlock(elementMutex)
    }

}
