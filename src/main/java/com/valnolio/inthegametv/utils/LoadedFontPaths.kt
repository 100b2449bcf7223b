package com.valnolio.inthegametv.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

// Emits the local path of the font family once it is loaded; other states are skipped.
fun Flow<Map<String, RemoteFontManager.FontFamily>>.loadedFontPaths(fontFamilyPath: String, fontStyle: RemoteFontManager.FontStyle): Flow<Pair<String, RemoteFontManager.FontStyle>> {
    // Absent or not-yet-LOADED families map to null and are dropped, so nothing is emitted until
    // loading finishes.
    return mapNotNull {
        val font = it[fontFamilyPath]
        if (font == null) {
            null
        } else {
            if (font.state is RemoteFontManager.FontState.LOADED)
                Pair(font.state.localPath, fontStyle)
            else
                null
        }
    }
}
