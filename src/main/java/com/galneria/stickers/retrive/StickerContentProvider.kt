/*
 * Answers the sticker apps' content queries from a registry of packs kept in memory in the
 * companion. addMatchers fills both the packs map and the UriMatcher. query, getType and openFile
 * match only the fixed metadata URI and the URIs that addMatchers added. The companion is the
 * single lock: @Synchronized on a companion function locks the companion instance, the same object
 * the synchronized(Companion) blocks use. Files are opened read-only from the stickers directory,
 * and every write is refused.
 */
package com.galneria.stickers.retrive

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.galneria.stickers.App
import com.galneria.stickers.downloader.JsonPersistant
import com.galneria.stickers.model.otro.Sticker_packs
import java.io.File
import java.io.FileNotFoundException

/**
 * Serves the unzipped sticker packs to the sticker apps: metadata (all packs or one), a pack's
 * stickers, and their image files from the stickers directory. The packs are served once
 * addMatchers registers them.
 */
class StickerContentProvider : ContentProvider() {

    /**
     * There is nothing to set up, since the registry lives in the companion and starts empty.
     * Until addMatchers runs, metadata answers with no rows and every other path finds no match.
     */
    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? =
        synchronized(Companion) { when (MATCHER.match(uri)) {
            METADATA -> packsCursor(packs.values)
            // The matcher holds per-pack URIs only for registered packs. Even so, listOfNotNull
            // gives an empty cursor if the id is absent from the map.
            METADATA_SINGLE -> packsCursor(listOfNotNull(packs[uri.lastPathSegment]))
            STICKERS -> MatrixCursor(arrayOf("sticker_file_name", "sticker_emoji")).apply {
                // An unknown id gives an empty cursor. Emojis are sent as one comma-joined string,
                // so a list [a, b] becomes "a,b".
                packs[uri.lastPathSegment]?.stickers?.forEach { addRow(arrayOf(it.image_file, it.emojis.joinToString(","))) }
            }
            else -> null
        } }

    private fun packsCursor(list: Collection<Sticker_packs>) =
        MatrixCursor(arrayOf("sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon")).apply {
            list.forEach { addRow(arrayOf(it.identifier, it.name, it.publisher, it.tray_image_file)) }
        }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val segments = uri.pathSegments
        // Only URIs registered as a pack's tray or sticker image get past the matcher. For
        // stickers_asset/p1/tray.webp the segments are [stickers_asset, p1, tray.webp], and the
        // file opened is stickers/p1/tray.webp under the files directory.
        if (synchronized(Companion) { MATCHER.match(uri) } != STICKERS_ASSET) throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(File(File(BASE_DIR_TO_STORE_ALL_THE_STICKERS, segments[1]), segments[2]), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String? = when (synchronized(Companion) { MATCHER.match(uri) }) {
        METADATA -> "vnd.android.cursor.dir/vnd.$AUTHORITY.metadata"
        METADATA_SINGLE -> "vnd.android.cursor.item/vnd.$AUTHORITY.metadata"
        STICKERS -> "vnd.android.cursor.dir/vnd.$AUTHORITY.stickers"
        STICKERS_ASSET -> "image/webp"
        else -> null
    }

    /**
     * The provider is read-only. Every write operation throws.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException()

    companion object {
        const val AUTHORITY = "com.galneria.live.stickercontentprovider"
        private const val METADATA = 1
        private const val METADATA_SINGLE = 2
        private const val STICKERS = 3
        private const val STICKERS_ASSET = 4

        /** Where the zip is downloaded and unzipped: the app's stickers directory, beside contents.json. */
        val BASE_DIR_TO_STORE_ALL_THE_STICKERS: String
            get() = File(App.APP.filesDir, JsonPersistant.DIR).path

        private val MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply { addURI(AUTHORITY, "metadata", METADATA) }
        // Packs are keyed by identifier. A pack registered again replaces its entry but keeps its
        // place, because LinkedHashMap keeps the order of first insertion, and metadata lists
        // packs in that order.
        private val packs = LinkedHashMap<String, Sticker_packs>()

        /** Registers the packs of a contents.json: their metadata, stickers and image files. */
        @Synchronized
        fun addMatchers(list: List<Sticker_packs>?) {
            // A null list registers nothing.
            list?.forEach { pack ->
                packs[pack.identifier] = pack
                MATCHER.addURI(AUTHORITY, "metadata/${pack.identifier}", METADATA_SINGLE)
                MATCHER.addURI(AUTHORITY, "stickers/${pack.identifier}", STICKERS)
                // The tray image shares the STICKERS_ASSET code with the sticker images, so
                // openFile serves both.
                MATCHER.addURI(AUTHORITY, "stickers_asset/${pack.identifier}/${pack.tray_image_file}", STICKERS_ASSET)
                pack.stickers.forEach { MATCHER.addURI(AUTHORITY, "stickers_asset/${pack.identifier}/${it.image_file}", STICKERS_ASSET) }
            }
        }
    }
}
