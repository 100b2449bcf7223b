package com.valnolio.inthegametv.utils

import android.widget.TextView
import com.valnolio.inthegametv.data.Font
import com.valnolio.inthegametv.data.FontFile
import com.valnolio.inthegametv.utils.ticker.TickerView

// Loads the font if it is not present yet, then applies it once it is ready.
suspend fun applyFontFile(
    fontStyle: RemoteFontManager.FontStyle, font: Font, textView: TextView, baseUrl: String, fontFile: FontFile
) {
    Logger.v("RemoteFontManager", "applyFont $fontStyle")

    // Loads only when this style is missing, so repeated calls skip the fetch; loading must come
    // before applying.
    if(!RemoteFontManager.hasFont(font, fontStyle)) {
        RemoteFontManager.loadFont(textView.context,font,fontStyle, baseUrl)
    }

    // Runs after any load, so the font applies whether present already or just fetched.
    RemoteFontManager.applyFontWhenReady(textView,fontFile.pathNotNull, fontStyle)
}

// Same as above, for a TickerView.
suspend fun applyFontFile(
    fontStyle: RemoteFontManager.FontStyle, font: Font, textView: TickerView, baseUrl: String, fontFile: FontFile
) {
    Logger.v("RemoteFontManager", "applyFont $fontStyle")

    // Keep this check in step with the TextView overload.
    if(!RemoteFontManager.hasFont(font, fontStyle)) {
        RemoteFontManager.loadFont(textView.context,font,fontStyle, baseUrl)
    }

    RemoteFontManager.applyFontWhenReady(textView,fontFile.pathNotNull, fontStyle)
}
