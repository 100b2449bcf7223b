package com.galneria.stickers.ui

import com.galneria.stickers.model.StickerPack

/** Receives the list of the sticker packs (empty when none could be loaded). */
interface PostStickersPacks {
    fun postListadoDePaquetes(paquetes: ArrayList<StickerPack>)
}
