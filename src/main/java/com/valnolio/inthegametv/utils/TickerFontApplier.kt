/*
 * Collects pairs of font file path and style, and applies each one to a TickerView by building a
 * Typeface from the file on disk.
 */
package com.valnolio.inthegametv.utils

import android.graphics.Typeface
import com.valnolio.inthegametv.utils.RemoteFontManager.FontStyle
import com.valnolio.inthegametv.utils.ticker.TickerView
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

private class TickerFontApplier(
   private val textView: TickerView,
   private val fontFamilyPath: String
) : FlowCollector<Pair<String, FontStyle>> {
     override suspend fun emit(value: Pair<String, FontStyle>) {
          val (fontFilePath, fontStyle) = value
          try {
               Logger.v("RemoteFontManager", "applyFontWhenReady ${textView.text} $fontFamilyPath $fontFilePath $fontStyle")
               // A RuntimeException from loading the file is printed, and the ticker keeps its
               // current typeface. fontFamilyPath is used only in the log message.
               textView.setTypeface(Typeface.createFromFile(File(fontFilePath)), fontStyle.flag)
          } catch (ex: RuntimeException) {
               ex.printStackTrace()
          }
     }
}
