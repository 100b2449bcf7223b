/*
 * Turns a video URL and its metadata into a stream of frame batches fetched over HTTP. A manifest
 * is found by an MD5 hash of host, file name, resolution, fps and last-modified time. It comes
 * from the caller, an in-memory map or the service; when absent, the service is asked by POST to
 * generate it and is then polled. The manifest's frame count is split into index batches whose
 * loading is handed to loadFrameChunk, and each batch is emitted on a Flow. Frame images can also
 * be saved into an on-disk cache directory or decoded into bitmaps under a DecodePlan.
 */
package com.valnolio.inthegametv.flexi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcelable
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import com.valnolio.inthegametv.flexi.gson as createGson
import com.valnolio.inthegametv.flexi.client as createClient
import com.valnolio.inthegametv.flexi.authClient as createAuthClient
import com.valnolio.inthegametv.flexi.executePostResponse as postRequest
import com.valnolio.inthegametv.flexi.getBitmap as fetchBitmap
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.network.onFixedHost
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.flexi.mc.DecodePlan
import com.valnolio.inthegametv.utils.Logger
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Executors
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.parcelize.Parcelize
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds the state that all calls share: the disk cache folder, the manifest map, the HTTP clients
 * and a thread pool. One instance should serve every video so that these stay shared.
 */
class FlexiFrameResolver(private val context: Context) {

    /**
     * Frame files from saveBitmap go here; prepareManifest re-creates the folder on every call, so
     * it survives clearCacheBlocking.
     */
    private val cacheDir = File(context.cacheDir, "mc")
    private val gson: Gson by lazy {
        createGson()
    }
    /**
     * A fixed pool of 30 threads runs the POST, getBitmap and saveBitmap work, so at most 30 of
     * those blocking calls run at the same time.
     */
    private val frameDispatcher: ExecutorCoroutineDispatcher = Executors.newFixedThreadPool(30).asCoroutineDispatcher()
    /**
     * Keyed by the full manifest URL and kept for the resolver's lifetime. Only non-null manifests
     * are stored, so a missing manifest is asked for again on the next call.
     */
    private val manifestCache = mutableMapOf<String, Manifest>()

    internal val client: OkHttpClient by lazy { createClient() }
    internal val authClient: OkHttpClient by lazy { createAuthClient() }

    /**
     * Serialized with the shared Gson and sent as the body of the generation request; lastTs is
     * null when no usable timestamp was given.
     */
    data class ManifestConfig(
        val fps: Int,
        val host: String,
        val name: String,
        val resolution: String,
        val url: String,
        val lastTs: String?,
        val hash: String
    )

    /**
     * Deletes only the files on disk; manifests already held in manifestCache stay and are reused.
     */
    suspend fun clearCacheBlocking() {
        withContext(Dispatchers.IO) {
            try {
                cacheDir.deleteRecursively()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Gets the frames of a particular video.
     * The manifest is checked first and its generation is requested if it is not found,
     * then the frames are loaded in batches.
     * @param videoUrl path to the video file
     * @param flexiVideoMetadata details of the flexi video
     * @param lastModified video's last modification time, part of the manifest hash
     * @param batchSize maximum number of the frames in the batch
     */
    suspend fun resolve(
        videoUrl: String,
        flexiVideoMetadata: FlexiVideoMetadata,
        lastModified: String?,
        batchSize: Int,
        manifest: Manifest? = null
    ): Flow<List<BitmapItem>> = flow {
        // The flow is cold, so the manifest lookup, and any generation and polling, runs only when
        // a collector starts, not when resolve is called.
        val (itHash, resolvedManifest) = prepareManifest(videoUrl, flexiVideoMetadata, lastModified, manifest)

        // With no manifest, for example when polling was cancelled or the generation POST threw,
        // the flow completes without emitting anything.
        resolvedManifest?.also {
            processFrames(this, it, flexiVideoMetadata, itHash, batchSize)
        }
    }

    suspend fun preCache(videoUrl: String,
                         flexiVideoMetadata: FlexiVideoMetadata,
                         lastModified: String?,
                         initiateGenerating: Boolean = true,
                         load30Frames: Boolean = true): Manifest? {
        // Returns the manifest so a caller can later pass it to resolve and skip the lookup.
        val (itHash, resolvedManifest) = prepareManifest(videoUrl, flexiVideoMetadata, lastModified, null, initiateGenerating)

        if (load30Frames && resolvedManifest != null) {
            // coroutineScope makes preCache suspend until every child launched by preCacheFrames
            // has finished, and a failure in one of them is thrown from here.
            coroutineScope { preCacheFrames(flexiVideoMetadata, itHash) }
        }

        return resolvedManifest
    }

    private suspend fun prepareManifest(
        videoUrl: String,
        flexiVideoMetadata: FlexiVideoMetadata,
        lastModified: String?,
        preCachedManifest: Manifest?,
        initiateGenerating: Boolean = true
    ): Pair<String, Manifest?> {
        // mkdir only creates the last folder level, which is enough because the app cache
        // directory is its parent.
        cacheDir.mkdir()

        val fullResolution = flexiVideoMetadata.width.toString() + ":" + flexiVideoMetadata.height
        val host = videoUrl.substring(
            (videoUrl.indexOf("://") + 3),
            videoUrl.indexOf("/", videoUrl.indexOf("://") + 3)
        )
        // For the URL above this gives "b.mp4".
        val name = videoUrl.substring(videoUrl.lastIndexOf("/") + 1)
        // Example input: host "h.io", name "b.mp4", resolution "1920:1080", fps 30 and no
        // lastModified concatenate to "h.iob.mp41920:108030", which is hashed. Any change in these
        // values yields a different manifest URL.
        val itHash = (host + name + fullResolution + flexiVideoMetadata.fps + (lastModified ?: "")).md5()

        val microserviceManifestUrl = flexiVideoMetadata.baseUrl.removeSuffix("/") + "/$itHash/manifest.json"

        // The order is: a manifest from the caller, then the in-memory map, then the network. A
        // caller-supplied manifest is also written into the map below.
        val resolvedManifest = preCachedManifest ?: manifestCache[microserviceManifestUrl] ?: getManifestOrGenIt(
            microserviceManifestUrl, flexiVideoMetadata, lastModified,
            fullResolution, host, name, videoUrl, itHash, initiateGenerating
        )

        resolvedManifest?.also { manifestCache[microserviceManifestUrl] = it }

        return itHash to resolvedManifest
    }

    private suspend fun processFrames(
        collector: FlowCollector<List<BitmapItem>>,
        manifest: Manifest,
        flexiVideoMetadata: FlexiVideoMetadata,
        itHash: String,
        batchSize: Int
    ) {
        Logger.d(this::class.java.simpleName, "resolved manifest $manifest")

        // Per-frame display time in milliseconds: with fps 30 it is 1000/30 = 33.3, rounded to 33.
        // The manifest's fps wins over the metadata's.
        val duration: Long =
            (1000.0 / (manifest.fps ?: flexiVideoMetadata.fps)).roundToLong()

        (0 until manifest.count).chunked(batchSize).forEachIndexed { index, it ->
            val isCancelled = Ref.BooleanRef()
            val payload = coroutineScope {  buildPayload(it, flexiVideoMetadata, itHash, isCancelled, duration, manifest) }
            // Only the first batch depends on the flag: if loading it left the flag false, the
            // flow fails with IllegalStateException. Every later batch is emitted whatever the
            // flag holds.
            if (isCancelled.element || index > 0) {
                collector.emit(payload)
            }
            else {
                throw IllegalStateException()
            }
        }
    }

    private suspend fun getManifestOrGenIt(manifestUrl: String,
                                           flexiVideoMetadata: FlexiVideoMetadata,
                                           lastTs: String?,
                                           resolution: String,
                                           host: String,
                                           name: String,
                                           url: String,
                                           hash: String,
                                           initiateGenerating: Boolean = true): Manifest? {
        // A null result covers "not there yet", an HTTP error and unparsable JSON alike.
        var manifest = getManifest(manifestUrl)

        if (manifest == null && initiateGenerating) {
            // When generation is not allowed, the first lookup result, possibly null, is returned
            // as is.
            return if (initiateManifestGeneration(flexiVideoMetadata, lastTs,
                    resolution, host, name, url, hash)) {
                // Poll until the generated manifest becomes available
                while ((coroutineContext.isActive) && (manifest == null)) {
                    // There is no attempt limit; the loop ends only when the manifest parses or
                    // the coroutine is cancelled, and cancellation returns null.
                    delay(500)
                    manifest = getManifest(manifestUrl)
                }
                manifest
            } else null
        } else {
            return manifest
        }
    }

    private suspend fun getManifest(manifestUrl: String): Manifest? {
        return try {
            // An empty body makes Gson return null, which also reads as "no manifest".
            executeGet(manifestUrl)?.let { gson.fromJson(it, Manifest::class.java) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private suspend fun initiateManifestGeneration(flexiVideoMetadata: FlexiVideoMetadata,
                                           lastTs: String?,
                                           resolution: String,
                                           host: String,
                                           name: String,
                                           url: String,
                                           hash: String): Boolean {
        return try {
            // onFixedHost is applied to the endpoint built from the current environment name.
            val managerUrl = ("https://openapi.internal.example/" + LibraryModule.environment.envName + "/api/v2/media").onFixedHost()

            // An empty timestamp string is sent as null.
            val manifestConfig = ManifestConfig(flexiVideoMetadata.fps, host, name, resolution, url, lastTs?.takeIf { it.isNotEmpty() }, hash)
            val requestData = gson.toJson(manifestConfig)

            val headers = mapOf("Content-Type" to "application/json")
            // true means only that the call did not throw; the value returned by postRequest is
            // not inspected.
            executePostResponse(managerUrl, requestData, headers, true)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun String.md5(): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            md.update(toByteArray())
            val messageDigest = md.digest()
            val hexString = StringBuilder()
            for (byte in messageDigest) {
                // Masking with 0xff turns a negative byte into 0–255, so -1 becomes "ff". A
                // single-digit value such as 0x0a gives "a" and is padded to "0a", so the result
                // is always 32 hex characters.
                var hex = Integer.toHexString(byte.toInt() and 0xff)
                while (hex.length < 2) {
                    hex = "0$hex"
                }
                hexString.append(hex)
            }
            hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * The body is built without a media type, so the Content-Type comes from the headers map.
     * header() replaces an earlier value under the same name.
     */
    private suspend fun executePostResponse(url: String, body: String, headers: Map<String, String>, useITGToken: Boolean) {

        var requestBuilder = Request.Builder()
            .url(url)
            .post(body.toRequestBody())

        headers.forEach { (t, u) ->
            requestBuilder = requestBuilder.header(t, u)
        }

        val request = requestBuilder.build()
        withContext(frameDispatcher) {
            postRequest(useITGToken, request)
        }
    }

    internal suspend fun getBitmap(imageUrl: String): ByteArray? {
        return withContext(frameDispatcher) { fetchBitmap(imageUrl) }
    }

    internal suspend fun saveBitmap(imageUrl: String): String? {
        return withContext(frameDispatcher) {
            try {
                val file = File(cacheDir, imageUrl.replace("/", "_").replace(":", "_"))
                // A file already on disk is returned without any network call, so a partly written
                // file that remained would be reused.
                if (file.exists()) {
                    return@withContext file.absolutePath
                }
                val clientLocal = client
                val request = Request.Builder().url(imageUrl).build()
                val response = clientLocal.newCall(request).execute()
                if (response.isSuccessful) {
                    file.outputStream().use { fileOutputStream ->
                        try {
                            response.body!!.byteStream().use { inputStream -> inputStream.copyTo(fileOutputStream) }
                        } catch (e: Exception) {
                            // A partial file is removed before the error goes to the outer catch,
                            // which turns it into null.
                            file.delete()
                            throw e
                        }
                        Logger.d(this@FlexiFrameResolver::class.java.simpleName, "saveBitmap saved ${file.length()}")
                    }
                    return@withContext file.absolutePath
                } else {
                    response.close()
                    Logger.d(this@FlexiFrameResolver::class.java.simpleName, "saveBitmap failed response $imageUrl")
                }
                null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    private suspend fun executeGet(url: String): String? {
        return try {
            val request = Request.Builder()
                .url(url)
                .build()

            // Unlike the frame calls, this blocking request runs on Dispatchers.IO rather than the
            // 30-thread pool.
            withContext(Dispatchers.IO) {
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    // A null body yields null, the same as a failed response.
                    response.body?.string()
                } else {
                    response.close()
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        fun buildBitmap(bytes: ByteArray, plan: DecodePlan): Bitmap? {
            var bmp: Bitmap? = null

            // A plan that does not permit decoding short-circuits before any memory is allocated.
            if (!plan.permitted) {
                return null
            }

            try {
                val options = BitmapFactory.Options().apply {
                    inMutable = true
                    // A sample size of 2 decodes half the width and height, a quarter of the
                    // pixels. inMutable lets callers draw on or reuse the bitmap.
                    inSampleSize = plan.recommendedInSampleSize
                }

                // decodeByteArray returns null for bytes it cannot decode. The catch covers only
                // Exception, so an OutOfMemoryError is still thrown.
                bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return bmp
        }
    }

    /**
     * Parcelable so it can be passed between components and later handed back to resolve. fps and
     * size may be missing from the JSON.
     */
    @Parcelize
    data class Manifest(
        val count: Int,
        val fps: Int?,
        val size: Long?
    ) : Parcelable

    /**
     * duration is per frame in milliseconds, index is the frame position and count is the manifest
     * total.
     */
    data class BitmapItem(val duration: Long,
                          val index: Int,
                          val count: Int,
                          var bitmapData: ByteArray? = null,
                          var isPreview: Boolean = false) {

        // isPreview is not part of the equality
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as BitmapItem

            if (duration != other.duration) return false
            if (index != other.index) return false
            if (count != other.count) return false
            val data = bitmapData
            if (data != null) {
                val otherData = other.bitmapData ?: return false
                // Arrays are compared by content, since == on ByteArray only checks identity.
                if (!data.contentEquals(otherData)) return false
            } else if (other.bitmapData != null) return false

            return true
        }

        override fun hashCode(): Int {
            var result = duration.hashCode()
            result = 31 * result + index
            result = 31 * result + count
            // contentHashCode matches the contentEquals check above. Because bitmapData is a var,
            // changing it changes the hash, so an item inside a hash-based set must not be
            // modified.
            result = 31 * result + (bitmapData?.contentHashCode() ?: 0)
            return result
        }
    }


    /**
     * Forwards to the top-level preCacheFrames with this resolver, so that code can reach the
     * clients and helpers marked internal.
     */
    private suspend fun CoroutineScope.preCacheFrames(metadata: FlexiVideoMetadata, hash: String) =
        preCacheFrames(this@FlexiFrameResolver, metadata, hash)

    /**
     * The flag reference lets loadFrameChunk report back to processFrames; the resolver, metadata,
     * hash, duration and manifest are passed on unchanged.
     */
    private suspend fun CoroutineScope.buildPayload(chunk: List<Int>, metadata: FlexiVideoMetadata, hash: String, anyValidFrame: Ref.BooleanRef, duration: Long, manifest: Manifest) =
        loadFrameChunk(this@FlexiFrameResolver, chunk, metadata, hash, anyValidFrame, duration, manifest)
}
