/*
 * Collects pairs of font file path and style, and applies each one to a single TextView by
 * building a Typeface from the file on disk.
 */
package com.valnolio.inthegametv.utils

import android.graphics.Typeface
import android.widget.TextView
import com.valnolio.inthegametv.utils.RemoteFontManager.FontStyle
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

private class FontApplier(
   private val textView: TextView,
   private val fontFamilyPath: String
) : FlowCollector<Pair<String, FontStyle>> {
     override suspend fun emit(value: Pair<String, FontStyle>) {
          val (fontFilePath, fontStyle) = value
          try {
               Logger.v("RemoteFontManager", "applyFontWhenReady ${textView.text} $fontFamilyPath $fontFilePath $fontStyle")
               // If the file cannot be read as a font, the RuntimeException is printed and the
               // view keeps its current typeface. fontFamilyPath appears only in the log line.
               textView.setTypeface(Typeface.createFromFile(File(fontFilePath)), fontStyle.flag)
          } catch (ex: RuntimeException) {
               ex.printStackTrace()
          }
     }
}
