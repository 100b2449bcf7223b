package com.galneria.stickers.retrive

import android.os.AsyncTask
import com.galneria.stickers.downloader.JsonPersistant
import com.galneria.stickers.model.StickerPack
import com.galneria.stickers.model.otro.StickerResponse
import com.pm.logs.log.Logger
import org.json.JSONObject

/**
 * Reads the stored contents.json off the main thread, registers its packs with the content
 * provider and hands them to the listener.
 */
@Suppress("DEPRECATION")
class LoadListAsyncTask(private val listener: LoadListener) : AsyncTask<Void, Void, ArrayList<StickerPack>?>() {

    override fun doInBackground(vararg params: Void?): ArrayList<StickerPack>? = try {
        val json = JsonPersistant(null).contentsJson().readText()
        StickerResponse().create(JSONObject(json)).sticker_packs
            .also { StickerContentProvider.addMatchers(it) }.mapTo(ArrayList()) { StickerPack(it) }
    } catch (e: Exception) {
        Logger.log(e)
        null
    }

    override fun onPostExecute(result: ArrayList<StickerPack>?) {
        listener.showStickerPack(result)
    }
}
