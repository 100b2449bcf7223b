/*
 * Suspends the calling coroutine to keep a TextView's remote font applied through
 * RemoteFontManager's applyFont extension, for as long as the owner's lifecycle lasts.
 */
package com.valnolio.inthegametv.utils

import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.valnolio.inthegametv.data.Font
import com.valnolio.inthegametv.utils.RemoteFontManager.applyFont

// Re-applies the font every time the lifecycle reaches CREATED.
suspend fun LifecycleOwner.applyFontOnLifecycle(textView: TextView, font: Font, baseUrl: String, resetIfNoFontAvailable: Boolean, requireFontStyle: RemoteFontManager.FontStyle) {
    // repeatOnLifecycle does not return until the lifecycle is destroyed, so callers should launch
    // this in its own coroutine.
    lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
        textView.applyFont(font,baseUrl, resetIfNoFontAvailable, requireFontStyle)

    }
}
