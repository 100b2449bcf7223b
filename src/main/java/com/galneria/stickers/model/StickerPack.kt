package com.galneria.stickers.model

import com.galneria.stickers.model.otro.Sticker_packs

/** A sticker pack ready to show: its id, name, publisher, tray image and sticker image files. */
data class StickerPack(
    val identifier: String,
    val name: String,
    val publisher: String,
    val trayImageFile: String,
    val stickers: List<String>,
) {
    constructor(pack: Sticker_packs) : this(
        pack.identifier, pack.name, pack.publisher, pack.tray_image_file, pack.stickers.map { it.image_file }
    )
}
