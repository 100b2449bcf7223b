/*
 * Registers a list of fonts with RemoteFontManager and starts loading every style that a font
 * declares but the manager does not yet hold. Invalid fonts are dropped first. If none remain, the
 * method returns without changing the manager's font list or base URL.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import com.valnolio.inthegametv.data.Font
import com.valnolio.inthegametv.utils.RemoteFontManager.FontStyle
import kotlinx.coroutines.CoroutineScope

private class PrepareFontsAction(
   private val fonts: List<Font>,
   private val baseUrl: String,
   private val context: Context,
) : suspend CoroutineScope.() -> Unit {
     override suspend fun invoke(scope: CoroutineScope) {
          Logger.d("RemoteFontManager","prepareFonts fonts=$fonts")
          val actualFonts = fonts.filter { !it.isInvalid() }
          if (actualFonts.isEmpty()) {
               return
          }
          RemoteFontManager.fontsDesign.value = actualFonts
          RemoteFontManager.fontsBaseUrl.value = baseUrl
          for (font in actualFonts) {
               val hasBold = font.hasFontFile(FontStyle.BOLD)
               val hasRegular = font.hasFontFile(FontStyle.REGULAR)
               // For each font the regular style is requested before the bold one. A style the
               // manager already reports through hasFont is skipped, so calling this again with
               // the same fonts does not load those styles again.
               if (hasRegular && !RemoteFontManager.hasFont(font, FontStyle.REGULAR)) {
                    RemoteFontManager.loadFont(context, font, FontStyle.REGULAR, baseUrl)
               }
               if (hasBold && !RemoteFontManager.hasFont(font, FontStyle.BOLD)) {
                    RemoteFontManager.loadFont(context, font, FontStyle.BOLD, baseUrl)
               }
          }
     }
}
