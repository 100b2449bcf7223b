package com.galneria.stickers.ui

/** A source of the sticker packs: fetches them, reporting to its PostStickersPacks. */
interface DownloadRootData {
    fun getRootContent()

    fun cancel()
}
