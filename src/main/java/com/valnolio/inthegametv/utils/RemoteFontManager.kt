/*
 * Downloads font files over HTTP, caches them in the app cache directory, and applies them as
 * typefaces to TextView and TickerView. A shared state flow maps each font file path to a
 * FontFamily whose state moves from LOADING to either LOADED (with a local path) or ERROR.
 * prepareFonts and prepareAddFonts seed that map with LOADING placeholders and start loads,
 * loadFont writes the outcome, and applyFontWhenReady suspends on the flow until its path is
 * LOADED. The last valid font list and base URL are kept so that the FlexiFont overload of
 * applyFont can later find a font by its family name.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import com.valnolio.inthegametv.data.Font
import com.valnolio.inthegametv.data.FontFile
import com.valnolio.inthegametv.flexi.domain.model.FlexiFont
import com.valnolio.inthegametv.flexi.domain.model.FontWeight
import com.valnolio.inthegametv.utils.ticker.TickerView
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

object RemoteFontManager {
    /**
     * Keyed by the font file's pathNotNull; every write replaces the whole map, so collectors of
     * the flow see each change.
     */
    private val fonts = MutableStateFlow<Map<String, FontFamily>>(emptyMap())
    /**
     * Nothing here cancels this scope, so loads started in it are not bound to any caller or
     * lifecycle.
     */
    private val loadFontScope = CoroutineScope(Dispatchers.IO)
    /**
     * The base URL and the valid fonts from the last prepare call; the FlexiFont overload of
     * applyFont reads both.
     */
    private val fontsBaseUrl = MutableStateFlow<String?>(null)
    private val fontsDesign = MutableStateFlow<List<Font>>(emptyList())

    /**
     * Empties the map, then in the IO scope keeps only valid fonts, stores them with the base URL,
     * and starts a load for each REGULAR and BOLD file a font declares. If no font is valid it
     * returns before touching fontsDesign or fontsBaseUrl, so those keep their earlier values
     * while the map stays empty. Loads run one after another inside this single coroutine.
     */
    private fun Context.prepareFonts(fonts: List<Font>, baseUrl: String? = null) {
        // This runs synchronously before the launch, so awaitFonts suspends again until the first
        // placeholder is added.
        this@RemoteFontManager.fonts.value = mapOf()
        loadFontScope.launch {
            Logger.d(TAG, "prepareFonts fonts=$fonts")
            val actualFonts = fonts.filter { !it.isInvalid() }
            if (actualFonts.isEmpty()) {
                return@launch
            }
            fontsDesign.value = actualFonts
            fontsBaseUrl.value = baseUrl
            actualFonts.forEach { font ->
                val addBold = font.hasFontFile(FontStyle.BOLD)
                if (font.hasFontFile(FontStyle.REGULAR)) {
                    // The map was just cleared, so this is false unless an earlier iteration added
                    // the same path, for example when two fonts share one file.
                    if (!hasFont(font, FontStyle.REGULAR)) {
                        // The LOADING placeholder goes in before the fetch, so awaitFonts resumes
                        // and hasFont reports this path as present while the download runs.
                        addDummyFont(font, FontStyle.REGULAR)
                        loadFont(font, FontStyle.REGULAR, baseUrl)
                    }
                }
                if (addBold) {
                    if (!hasFont(font, FontStyle.BOLD)) {
                        addDummyFont(font, FontStyle.BOLD)
                        loadFont(font, FontStyle.BOLD, baseUrl)
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the font has no file for the given style.
     */
    private fun addDummyFont(font: Font, fontStyle: FontStyle) {
        font.getFontFile(fontStyle)?.apply {
            updateFont(
                this.pathNotNull,
                FontFamily(
                    this.pathNotNull,
                    FontState.LOADING
                )
            )
        }
    }

    // Suspends while no font entries have been registered yet
    internal suspend fun awaitFonts() {
        // The state flow replays its current map, so this returns at once when entries already
        // exist; otherwise takeWhile ends collection at the first non-empty map.
        fonts.map { it.isEmpty() }.takeWhile { it }.collect()
    }

    /**
     * Merges rather than replaces: an input font is kept only if it is valid and its name is not
     * already in fontsDesign. This part runs on the caller's thread, and each style gets its own
     * coroutine, so downloads run in parallel. Example: fontsDesign holds A and the input is A and
     * B, so newFonts is B and fontsDesign becomes A, B.
     */
    internal fun Context.prepareAddFonts(fonts: List<Font>, baseUrl: String? = null) {
        // The map is cleared even when newFonts turns out empty and the method returns. Later
        // applyFont calls then go through loadFont again, which finds the cached file on disk.
        this@RemoteFontManager.fonts.value = mapOf()
        val allFonts = fontsDesign.value.toMutableList()
        val newFonts = fonts.filterNot { inputFont ->
            inputFont.isInvalid() || allFonts.any { addedFont ->
                addedFont.name == inputFont.name
            }
        }
        if (newFonts.isEmpty()) return
        allFonts.addAll(newFonts)
        Logger.d(TAG, "prepareAddFonts fonts=$fonts, all fonts=$allFonts")
        fontsDesign.value = allFonts
        // This single stored base URL is used for every font in fontsDesign, including the earlier
        // ones.
        fontsBaseUrl.value = baseUrl
        newFonts.forEach { font ->
            val addBold = font.hasFontFile(FontStyle.BOLD)
            if (font.hasFontFile(FontStyle.REGULAR)) {
                if (!hasFont(font, FontStyle.REGULAR)) {
                    addDummyFont(font, FontStyle.REGULAR)
                    // Loads the REGULAR style without checking again whether it is present.
                    loadFontScope.launch {
                        loadFont(font, FontStyle.REGULAR, baseUrl)
                    }
                }
            }
            if (addBold) {
                if (!hasFont(font, FontStyle.BOLD)) {
                    addDummyFont(font, FontStyle.BOLD)
                    loadFontScope.launch {
                        loadFont(font, FontStyle.BOLD, baseUrl)
                    }
                }
            }
        }
    }

    /**
     * Finds the stored font whose name equals the family. Because resetIfNoFontAvailable is true,
     * an unknown family resets the view to the default typeface in the style taken from the
     * FlexiFont weight.
     */
    internal suspend fun TextView.applyFont(
        flexiFont: FlexiFont
    ) {
        applyFont(
            font = fontsDesign.value.firstOrNull { it.name == flexiFont.family },
            baseUrl = fontsBaseUrl.value,
            resetIfNoFontAvailable = true,
            requireFontStyle = flexiFont.fontStyle()
        )
    }

    /**
     * Null views in the list are skipped.
     */
    internal fun List<TextView?>.applyFont(
        lifecycleOwner: LifecycleOwner,
        font: Font?,
        baseUrl: String? = null,
        resetIfNoFontAvailable: Boolean = false,
        requireFontStyle: FontStyle? = null
    ) = forEach { it?.applyFont(lifecycleOwner, font, baseUrl, resetIfNoFontAvailable, requireFontStyle) }

    /**
     * whenStarted runs the block only while the owner is at least STARTED and pauses it otherwise,
     * and lifecycleScope cancels it on destroy, so the wait for a download ends with the owner.
     */
    internal fun TextView.applyFont(
        lifecycleOwner: LifecycleOwner,
        font: Font?,
        baseUrl: String? = null,
        resetIfNoFontAvailable: Boolean = false,
        requireFontStyle: FontStyle? = null
    ) {
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.whenStarted {
                this@applyFont.applyFont(
                    font = font,
                    baseUrl = baseUrl,
                    resetIfNoFontAvailable = resetIfNoFontAvailable,
                    requireFontStyle = requireFontStyle
                )
            }
        }
    }

    internal suspend fun TextView.applyFont(
        font: Font?,
        baseUrl: String? = null,
        resetIfNoFontAvailable: Boolean = false,
        requireFontStyle: FontStyle? = null
    ) {
        // Example: with requireFontStyle null on a bold view, the style is BOLD, so the font's
        // bold file is used.
        val fontStyle = requireFontStyle ?: fontStyle()
        val fontFile = font?.getFontFile(fontStyle)
        if (font == null || font.isInvalid(fontStyle) || fontFile == null) {
            Logger.v(TAG, "applyFont $font $fontStyle $baseUrl is invalid")
            if (resetIfNoFontAvailable) resetFont(fontStyle)
            return
        }
        Logger.v(TAG, "applyFont $fontStyle")
        // Loads only when this style is missing, so repeated calls skip the fetch; the font applies
        // whether present already or just fetched.
        coroutineScope {
            // hasFont counts a LOADING entry as present, so a second call during a download only
            // waits for it; an ERROR entry counts as absent, so the load is retried.
            if (!hasFont(font, fontStyle)) {
                launch {
                    this@applyFont.context.loadFont(font, fontStyle, baseUrl)
                }
            }
            // coroutineScope returns only after both the launched load and this wait finish. If
            // the entry ends as ERROR, the call stays suspended until a later load marks the path
            // LOADED or the caller is cancelled.
            this@applyFont.applyFontWhenReady(fontFile.pathNotNull, fontStyle)
        }
    }

    /**
     * Mirrors the TextView version, using the TickerView overloads of fontStyle, resetFont and
     * applyFontWhenReady.
     */
    internal suspend fun TickerView.applyFont(
        font: Font?,
        baseUrl: String? = null,
        resetIfNoFontAvailable: Boolean = false,
        requireFontStyle: FontStyle? = null
    ) {
        val fontStyle = requireFontStyle ?: fontStyle()
        val fontFile = font?.getFontFile(fontStyle)
        if (font == null || font.isInvalid(fontStyle) || fontFile == null) {
            Logger.v(TAG, "applyFont $font $fontStyle $baseUrl is invalid")
            if (resetIfNoFontAvailable) resetFont(fontStyle)
            return
        }
        Logger.v(TAG, "applyFont $fontStyle")
        // Loads only when this style is missing, so repeated calls skip the fetch; the font applies
        // whether present already or just fetched.
        coroutineScope {
            if (!hasFont(font, fontStyle)) {
                launch {
                    this@applyFont.context.loadFont(font, fontStyle, baseUrl)
                }
            }
            this@applyFont.applyFontWhenReady(fontFile.pathNotNull, fontStyle)
        }
    }

    private fun TextView.resetFont(fontStyle: FontStyle) {
        Logger.v(TAG, "resetFont, view id's $id font style $fontStyle")
        // On a TextView, a null typeface with a style flag selects the platform default family in
        // that style.
        setTypeface(null, fontStyle.flag)
    }

    private fun TickerView.resetFont(fontStyle: FontStyle) {
        Logger.v(TAG, "resetFont, view id's $id font style $fontStyle")
        setTypeface(null, fontStyle.flag)
    }

    private suspend fun TextView.applyFontWhenReady(fontFamilyPath: String, fontStyle: FontStyle) {
        Logger.v(TAG, "applyFontWhenReady $fontFamilyPath $fontStyle")
        // Each map emission becomes a typeface only once this path's entry is LOADED; LOADING,
        // ERROR and missing entries are skipped. take(1) stops collection after the first one, so
        // the typeface is set once even if the entry changes later.
        fonts.mapNotNull { fontsMap ->
            (fontsMap[fontFamilyPath]?.state as? FontState.LOADED)?.let { state ->
                Typeface.create(Typeface.createFromFile(state.localPath), fontStyle.flag)
            }
        }
            .take(1)
            .collect { loadedTypeface ->
                typeface = loadedTypeface
            }
    }

    private suspend fun TickerView.applyFontWhenReady(fontFamilyPath: String, fontStyle: FontStyle) {
        Logger.v(TAG, "applyFontWhenReady $fontFamilyPath $fontStyle")
        fonts.mapNotNull { fontsMap ->
            (fontsMap[fontFamilyPath]?.state as? FontState.LOADED)?.let { state ->
                Typeface.create(Typeface.createFromFile(state.localPath), fontStyle.flag)
            }
        }
            .take(1)
            .collect { loadedTypeface ->
                typeface = loadedTypeface
            }
    }

    /**
     * Marks the path LOADING, then uses any file already in cacheDir under pathToSave without
     * fetching. Otherwise it downloads to that file and records either LOADED with the local path
     * or ERROR.
     */
    private suspend fun Context.loadFont(
        font: Font,
        fontStyle: FontStyle,
        baseUrl: String? = null
    ) {
        Logger.v(TAG, "loadFont $font")
        val file = font.getFontFile(fontStyle)
        Logger.v(TAG, "loadFont file $file")
        if (file == null) return
        val entry = FontFamily(file.pathNotNull, FontState.LOADING)
        updateFont(file.pathNotNull, entry)
        // The cache file is named by pathToSave, not by the URL, so files that share a pathToSave
        // share one cached copy.
        val localFile = File(cacheDir, file.pathToSave)
        val path = localFile.path
        if (localFile.exists()) {
            updateFont(file.pathNotNull, entry.copy(state = FontState.LOADED(path)))
            Logger.v(TAG, "loadFont $file loaded local copy $path")
            return
        }
        val isFontLoaded = loadFontInternal(
            fontFile = file,
            fontLocalPath = path,
            baseUrl = baseUrl
        )
        Logger.v(TAG, "loadFont $file is loaded $isFontLoaded")
        updateFont(
            file.pathNotNull,
            entry.copy(state = if (isFontLoaded) FontState.LOADED(path) else FontState.ERROR)
        )
    }

    private fun updateFont(fontFamilyPath: String, fontEntry: FontFamily) {
        // update reruns the lambda if another thread changed the value in the meantime, so
        // parallel loads on the IO scope do not lose each other's entries.
        fonts.update { value ->
            value
                .toMutableMap()
                .apply {
                    put(fontFamilyPath, fontEntry)
                }
        }
        Logger.v(TAG, "updateFont $fontFamilyPath entry $fontEntry")
    }

    /**
     * True for LOADING and LOADED entries. False for ERROR, for a missing entry, or when the font
     * has no file of that style.
     */
    private fun hasFont(font: Font, fontStyle: FontStyle): Boolean {
        return font.getFontFile(fontStyle)?.path?.let { path ->
            fonts.value[path]?.let { it.state != FontState.ERROR }
        } == true
    }

    /**
     * Returns true only for a successful response with a body, after the whole body has been
     * copied to fontLocalPath. A non-success code returns false without writing a file.
     */
    private suspend fun loadFontInternal(
        fontFile: FontFile,
        fontLocalPath: String,
        baseUrl: String? = null
    ): Boolean {
        // withContext keeps the blocking execute call on IO whatever dispatcher the caller uses.
        return withContext(Dispatchers.IO) {
            Logger.v(TAG, "loadFontInternal $fontFile $fontLocalPath")
            try {
                val client = OkHttpClient()
                val request = Request.Builder()
                    .url(prepareFontUrl(fontPath = fontFile.pathNotNull, baseUrl = baseUrl))
                    .build()
                Logger.v(TAG, "loadFontInternal request [$request]")
                // execute() blocks this IO thread until the response arrives.
                val response = client.newCall(request).execute()
                response.use {
                    val sourceResult = response.body?.source()
                    if (response.isSuccessful && sourceResult != null) {
                        Logger.v(TAG, "loadFontInternal loaded, saving to $fontLocalPath")
                        val sink = File(fontLocalPath).sink().buffer()
                        sink.use { it.writeAll(sourceResult) }
                        true
                    } else {
                        Logger.v(TAG, "loadFontInternal error ${response.code}")
                        false
                    }
                }
            } catch (e: Exception) {
                Logger.e(TAG, "Error loading font ${fontFile.pathNotNull} to device, $e")
                // Removes any partly written file so that loadFont does not take it as a cached
                // copy next time.
                File(fontLocalPath).delete()
                false
            }
        }
    }

    private fun prepareFontUrl(fontPath: String, baseUrl: String? = null): String {
        // Only a trailing slash is removed from the base. Example: base "host/" with path
        // "/fonts/a.ttf" gives "host/fonts/a.ttf"; a null base leaves just the path.
        return if (UrlUtils.isAbsoluteURL(fontPath)) fontPath
        else baseUrl?.removeSuffix("/").orEmpty() + fontPath
    }

    private fun TextView.fontStyle(): FontStyle {
        return if (typeface.isBold) FontStyle.BOLD else FontStyle.REGULAR
    }

    private fun TickerView.fontStyle(): FontStyle {
        return if (typeface.isBold) FontStyle.BOLD else FontStyle.REGULAR
    }

    private fun FlexiFont.fontStyle(): FontStyle {
        // Only FontWeight.BOLD maps to BOLD; every other weight falls back to REGULAR.
        return if (weightAsEnum == FontWeight.BOLD) FontStyle.BOLD else FontStyle.REGULAR
    }

    private const val TAG = "RemoteFontManager"

    data class FontFamily(
        val path: String,
        val state: FontState
    )

    /**
     * LOADED carries the cache file path that applyFontWhenReady opens; hasFont treats only ERROR
     * as absent.
     */
    sealed class FontState {
        object LOADING : FontState()
        data class LOADED(val localPath: String) : FontState()
        object ERROR : FontState()
    }

    /**
     * flag is the Typeface style constant passed to Typeface.create and setTypeface.
     */
    enum class FontStyle(val style: String, val altStyleName: String, val flag: Int) {
        REGULAR("normal", "regular", Typeface.NORMAL),
        BOLD("bold", "", Typeface.BOLD);

        companion object {
            /**
             * Compares only style, ignoring case; any name that does not match gives REGULAR.
             * Example: "Bold" gives BOLD, and "italic" gives REGULAR.
             */
            fun valueOfStyle(style: String): FontStyle =
                values().firstOrNull {
                    it.style.lowercase() == style.lowercase()
                } ?: REGULAR
        }
    }
}
