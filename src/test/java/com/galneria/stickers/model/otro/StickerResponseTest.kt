/*
 * Checks that StickerResponse.creteAndStore writes the contents JSON and its version only when the
 * version is newer or the write is forced. Also checks that ZipVersionControl asks for an update
 * until a saved record says otherwise. Within each test the steps run in order, and each one
 * depends on what the step before it stored.
 */
package com.galneria.stickers.model.otro

import com.galneria.stickers.downloader.JsonPersistant
import com.galneria.stickers.retrive.ZipVersionControl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StickerResponseTest {

    /**
     * Builds a minimal contents JSON with one pack, whose name shows which write last reached
     * storage.
     */
    private fun contents(version: Int, pack: String) =
        """{"version": $version, "android_play_store_link": "market://galneria",
            "sticker_packs": [{"identifier": "1", "name": "$pack", "stickers": []}]}"""

    /**
     * Reads the stored contents file back through JsonPersistant and lists its pack names in
     * order.
     */
    private fun storedPacks() = JSONObject(JsonPersistant(null).contentsJson().readText())
        .getJSONArray("sticker_packs").let { array -> (0 until array.length()).map { array.getJSONObject(it).getString("name") } }

    @Test
    fun storesContentsJsonOnlyForANewerVersionUnlessForced() {
        StickerResponse().creteAndStore(contents(3, "Futbol"))
        assertEquals(3, StickerResponse.getStoredVersion())
        assertEquals(listOf("Futbol"), storedPacks())

        // The same version 3 again without force, so the stored file is expected to keep Futbol.
        StickerResponse().creteAndStore(contents(3, "Novelas"))
        assertEquals(listOf("Futbol"), storedPacks())

        StickerResponse().creteAndStore(contents(3, "Novelas"), true)
        assertEquals(listOf("Novelas"), storedPacks())

        // Version 4 is above the stored 3, so no force is needed.
        StickerResponse().creteAndStore(contents(4, "Noticias"))
        assertEquals(4, StickerResponse.getStoredVersion())
        assertEquals(listOf("Noticias"), storedPacks())
    }

    @Test
    fun zipVersionsAskForAnUpdateUntilTheNewOneIsInstalled() {
        // With no record saved yet, the record that is read asks for an update.
        assertTrue(ZipVersionControl.getZipWrapperVersion().deboActualizar())

        // A download in progress, with id 7, is expected to stop the update request even though
        // the two versions differ.
        ZipVersionControl(oldVersion = "1", newVersion = "2", actualizacionEnProgreso = true, downloadIdentifier = 7).saveZipWrapperVersion()
        val downloading = ZipVersionControl.getZipWrapperVersion()
        assertEquals(7L, downloading.downloadIdentifier)
        assertFalse(downloading.deboActualizar())

        // Equal old and new versions with no download in progress also ask for no update.
        ZipVersionControl(oldVersion = "2", newVersion = "2").saveZipWrapperVersion()
        assertFalse(ZipVersionControl.getZipWrapperVersion().deboActualizar())
    }
}
