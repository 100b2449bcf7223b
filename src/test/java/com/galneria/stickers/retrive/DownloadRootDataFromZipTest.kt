/*
 * Drives DownloadRootDataFromZip from start to finish under Robolectric. getRootContent starts the
 * download; the test then writes the zip itself at download.uriPath, broadcasts DownloadManager's
 * completion for download.downloadID and waits for the packs to reach the PostStickersPacks
 * listener. It checks that the zip is unpacked under the content provider's base directory and
 * then deleted, that the version record stops asking for an update, and that the provider answers
 * queries for the packs. A download that cannot be unzipped and packs stored by an earlier run are
 * covered as well.
 */
package com.galneria.stickers.retrive

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.net.toFile
import com.galneria.stickers.App
import com.galneria.stickers.model.StickerPack
import com.galneria.stickers.model.otro.StickerResponse
import com.galneria.stickers.ui.PostStickersPacks
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadRootDataFromZipTest {

    private val contentsJson = """{"version": 2, "android_play_store_link": "", "ios_app_store_link": "",
        "sticker_packs": [{"identifier": "pack1", "name": "Uno", "publisher": "Galneria", "tray_image_file": "tray.png",
        "stickers": [{"image_file": "a.webp", "emojis": ["x"]}, {"image_file": "b.webp", "emojis": []}]}]}"""

    /**
     * Set by the listener once packs are posted, and null until then, which is what awaitLoaded
     * polls.
     */
    private var loaded: ArrayList<StickerPack>? = null
    private val listener = object : PostStickersPacks {
        override fun postListadoDePaquetes(paquetes: ArrayList<StickerPack>) {
            loaded = paquetes
        }
    }

    /** The packs posted to the listener, once they are. */
    private fun awaitLoaded(): ArrayList<StickerPack>? {
        // Polls for up to 10 seconds. Each round idles the main looper for 20 ms so work posted
        // there runs, then sleeps so background threads can progress. Returns null if no packs
        // arrived.
        val end = System.currentTimeMillis() + 10_000
        while (loaded == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        return loaded
    }

    @Test
    fun downloadedZipIsUnzippedParsedAndItsPacksLoaded() {
        val download = DownloadRootDataFromZip("http://127.0.0.1/stickers.zip", listener)
        download.getRootContent()

        // The download: the zip lands where the request puts it, then DownloadManager reports it done.
        val zip = download.uriPath.toFile()
        // Creates the directory the download would otherwise have created.
        zip.parentFile!!.mkdirs()
        // The zip holds contents.json at its root and the tray image under the pack's own folder.
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            out.putNextEntry(ZipEntry("contents.json"))
            out.write(contentsJson.toByteArray())
            out.putNextEntry(ZipEntry("pack1/tray.png"))
            out.write(byteArrayOf(1, 2, 3))
        }
        // The broadcast carries the id that getRootContent got, so the receiver takes it for its
        // own download.
        App.APP.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.downloadID))

        assertEquals(listOf(StickerPack("pack1", "Uno", "Galneria", "tray.png", listOf("a.webp", "b.webp"))), awaitLoaded())
        val base = File(StickerContentProvider.BASE_DIR_TO_STORE_ALL_THE_STICKERS)
        assertTrue(File(base, "pack1/tray.png").exists())
        // Once unpacked, the zip file is expected to be removed.
        assertFalse(zip.exists())
        // A successful install leaves no update due.
        assertFalse(ZipVersionControl.getZipWrapperVersion().deboActualizar())
        // The packs are registered with the content provider.
        App.APP.contentResolver.query(Uri.parse("content://${StickerContentProvider.AUTHORITY}/metadata/pack1"), null, null, null, null)!!.use {
            // One metadata row for pack1.
            assertEquals(1, it.count)
        }
    }

    @Test
    fun aDownloadThatCannotBeUnzippedIsDueAgain() {
        val download = DownloadRootDataFromZip("http://127.0.0.1/stickers.zip", listener)
        download.getRootContent()
        // DownloadManager reports the download done, but no zip is there.
        assertFalse(download.uriPath.toFile().exists())
        App.APP.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.downloadID))

        // The listener may receive nothing here, so the result is not checked; the call only gives
        // the failed unzip time to finish.
        awaitLoaded()
        // A failed unzip is expected to leave the update due, so a later run downloads again.
        assertTrue(ZipVersionControl.getZipWrapperVersion().deboActualizar())
    }

    @Test
    fun packsStoredByAnEarlierRunAreServedByTheContentProvider() {
        // An earlier run unzipped version 1 and stored its contents.json: no download is due.
        StickerResponse().creteAndStore(contentsJson.replace("pack1", "stored1"), true)
        // Equal versions mean no download is due.
        ZipVersionControl(oldVersion = "1", newVersion = "1").saveZipWrapperVersion()
        DownloadRootDataFromZip("http://127.0.0.1/stickers.zip", listener).getRootContent()

        assertEquals(listOf("stored1"), awaitLoaded()!!.map { it.identifier })
        App.APP.contentResolver.query(Uri.parse("content://${StickerContentProvider.AUTHORITY}/stickers/stored1"), null, null, null, null)!!.use {
            // The stickers query returns one row per sticker, here the two of the stored pack.
            assertEquals(2, it.count)
        }
    }
}
