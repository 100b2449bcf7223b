package com.galneria.stickers.retrive

import com.galneria.stickers.model.StickerPack

/** Told the packs that LoadListAsyncTask loaded; null when none could be read. */
interface LoadListener {
    fun showStickerPack(paquetes: ArrayList<StickerPack>?)
}
