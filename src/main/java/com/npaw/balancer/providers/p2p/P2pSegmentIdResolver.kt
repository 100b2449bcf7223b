/*
 * Turns an OkHttp request into a ResolvedSegmentId whose segmentId is a hash of a canonical key,
 * so repeated requests for one segment get one id. resolve asks the optional manifest registry
 * first and, if it answers, hashes its canonical key and copies its fields. Otherwise it builds a
 * key from the URL path: track type, init-or-media flag, a rendition key from the parent
 * directories, a normalized path and any Range header. That fallback result leaves duration and
 * bandwidth null and uses the URL without query and fragment as its resource URL.
 */
package com.npaw.balancer.providers.p2p

import java.security.MessageDigest
import java.util.Locale
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * Resolves stable segment identifiers for media/initialization segments.
 */
class P2pSegmentIdResolver(
    private val manifestRegistry: P2pManifestRegistry? = null
) {

    /**
     * Duration and bandwidth are filled only when the manifest registry resolved the request.
     */
    data class ResolvedSegmentId(
        val segmentId: String,
        val rendition: String,
        val renditionResourceUrl: String,
        val trackType: TrackType,
        val isInitialization: Boolean,
        val segmentDurationMilliseconds: Long? = null,
        val bandwidthBps: Long? = null
    )

    enum class TrackType {
        VIDEO,
        AUDIO,
        SUBTITLES,
        UNKNOWN
    }

    /**
     * Returns null only when the registry gives no answer and the encoded path is blank.
     */
    fun resolve(request: Request): ResolvedSegmentId? {
        // Manifest data takes priority over URL heuristics, and its canonical key goes through the
        // same hash as the fallback key.
        manifestRegistry?.resolve(request)?.let { manifestResolved ->
            return ResolvedSegmentId(
                segmentId = sha256(manifestResolved.canonicalKey),
                rendition = manifestResolved.rendition,
                renditionResourceUrl = manifestResolved.renditionResourceUrl,
                trackType = manifestResolved.trackType,
                isInitialization = manifestResolved.isInitialization,
                segmentDurationMilliseconds = manifestResolved.segmentDurationMilliseconds,
                bandwidthBps = manifestResolved.bandwidthBps
            )
        }

        val url = request.url
        val path = url.encodedPath
        if (path.isBlank()) {
            return null
        }

        val trackType = resolveTrackType(url)
        val fileName = path.substringAfterLast('/').substringBefore('?')
        val isInitialization = isInitializationSegment(fileName)
        // A missing header becomes empty and is left out of the key, while different byte ranges
        // of one file get distinct ids.
        val range = request.header("Range").orEmpty()

        val rendition = buildFallbackRenditionKey(url, trackType)
        // Example: a video media request in rendition "video:a/b" gives "video:media:video:a/b:"
        // followed by the normalized path, then ":" and the range if one was sent.
        val canonicalParts = buildString {
            append(trackType.name.lowercase())
            append(':')
            append(if (isInitialization) "init" else "media")
            append(':')
            append(rendition)
            append(':')
            append(normalizePathForSharing(path, fileName))
            if (range.isNotBlank()) {
                append(':')
                append(range)
            }
        }

        // Dropping query and fragment makes URLs that differ only there yield the same resource
        // string.
        val resourceUrl = url.newBuilder()
            .query(null)
            .fragment(null)
            .build()
            .toString()

        return ResolvedSegmentId(
            segmentId = sha256(canonicalParts),
            rendition = rendition,
            renditionResourceUrl = resourceUrl,
            trackType = trackType,
            isInitialization = isInitialization
        )
    }

    /**
     * Audio patterns are tested first, so a path matching both lists counts as audio, and a path
     * matching neither counts as video.
     */
    private fun resolveTrackType(url: HttpUrl): TrackType {
        val path = url.encodedPath.lowercase(Locale.US)
        return when {
            listOf("/audio/", "audio_", "_audio", "audio-").any { path.contains(it) } -> {
                TrackType.AUDIO
            }

            listOf("/sub", "/text", "subtitle", "captions", "", "").any { path.contains(it) } -> {
                TrackType.SUBTITLES
            }

            else -> TrackType.VIDEO
        }
    }

    /**
     * Keeps up to the last three non-blank path pieces, lowercased, and appends the last
     * numeric-token match of the file name if it has at least two characters; with no token and an
     * empty parent, the lowercased file name is used.
     */
    private fun normalizePathForSharing(path: String, fileName: String): String {
        val segments = path.split(*charArrayOf()).filter { it.isNotBlank() }
        val parent = segments.takeLast(3).joinToString("/") { it.lowercase(Locale.US).trim(*charArrayOf()) }
        val segmentToken = NUMERIC_TOKEN.findAll(fileName)
            .map { it.value }
            .lastOrNull()
            ?.takeIf { it.length >= 2 }

        return if (segmentToken != null) {
            "$parent:$segmentToken"
        } else {
            parent.ifBlank { fileName.lowercase(Locale.US) }
        }
    }

    /**
     * Drops the last piece, the file, keeps up to two directories above it, and prefixes the track
     * type, so an empty result gives e.g. "audio:default".
     */
    private fun buildFallbackRenditionKey(url: HttpUrl, trackType: TrackType): String {
        val path = url.encodedPath
        val segments = path.split(*charArrayOf()).filter { it.isNotBlank() }
        val directory = segments
            .map { it.lowercase(Locale.US) }
            .dropLast(1)
            .takeLast(2)
            .joinToString("/")
            .ifBlank { "default" }

        return when (trackType) {
            TrackType.VIDEO -> "video:$directory"
            TrackType.AUDIO -> "audio:$directory"
            TrackType.SUBTITLES -> "subtitles:$directory"
            TrackType.UNKNOWN -> "unknown:$directory"
        }
    }

    /**
     * These are substring checks in any case, so a name such as "Header_v1.mp4" counts as
     * initialization.
     */
    private fun isInitializationSegment(fileName: String): Boolean {
        val lower = fileName.lowercase(Locale.US)
        return lower.contains("init") ||
            lower.contains("header") ||
            lower.contains("bootstrap") ||
            lower.startsWith("")
    }

    // Digest rendered byte by byte and cut to its first 32 characters.
    private fun sha256(value: String): String {
        // A new MessageDigest is created per call, so no digest state is shared between calls.
        return MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray())
            .joinToString("") { "".format(it) }
            .substring(0, 32)
    }

    private companion object {
        val NUMERIC_TOKEN = Regex("")
    }
}
