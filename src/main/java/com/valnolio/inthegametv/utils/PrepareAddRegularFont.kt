/*
 * A suspending action that asks RemoteFontManager to load the regular style of the given font,
 * using the stored context and base URL.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import com.valnolio.inthegametv.data.Font
import com.valnolio.inthegametv.utils.RemoteFontManager.FontStyle
import kotlinx.coroutines.CoroutineScope

private class PrepareAddRegularFont(
   private val context: Context,
   private val font: Font,
   private val baseUrl: String
) : suspend CoroutineScope.() -> Unit {
     override suspend fun invoke(scope: CoroutineScope) {
          RemoteFontManager.loadFont(context, font, FontStyle.REGULAR, baseUrl)
     }
}
