package com.npaw.balancer.utils.extensions

import com.npaw.shared.extensions.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import com.npaw.shared.extensions.Log as SharedLog

/**
 * The balancer's logger, read as `Log.balancer` once imported.
 */
object Log {
    private val balancerLogger = Logger("Balancer")

    val SharedLog.balancer: Logger
        get() = balancerLogger
}

/** The balancer's JSON reader and writer. */
val MOSHI: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

/**
 * The client of the decision API: [client] with the JWT authorization, when there is one, and
 * the device's user agent.
 */
fun createBalancerApiOkHttpClient(
    client: OkHttpClient,
    jwtAuthType: String?,
    jwtToken: String?,
    userAgent: String
): OkHttpClient = client.newBuilder()
    .addInterceptor { chain ->
        val request = chain.request().newBuilder().header("User-Agent", userAgent).apply {
            if (!jwtToken.isNullOrBlank()) header("Authorization", "${jwtAuthType ?: "Bearer"} $jwtToken")
        }.build()
        chain.proceed(request)
    }
    .build()

private val VIDEO_EXTENSIONS = setOf("ts", "m4s", "mp4", "m4v", "cmfv", "webm", "mkv", "m2ts")
private val AUDIO_EXTENSIONS = setOf("aac", "m4a", "mp3", "cmfa", "ac3", "ec3", "opus", "oga")
private val SUBTITLE_EXTENSIONS = setOf("vtt", "webvtt", "srt", "ttml", "dfxp", "cmft")
private val MANIFEST_EXTENSIONS = setOf("m3u8", "m3u", "mpd")

private val HttpUrl.extension: String
    get() = pathSegments.lastOrNull()?.substringAfterLast('.', "")?.lowercase() ?: ""

private val HttpUrl.looksAudio: Boolean
    get() = encodedPath.lowercase().contains("audio")

/** A video segment. */
fun HttpUrl.isVideo(): Boolean = extension in VIDEO_EXTENSIONS && !looksAudio

/** An audio segment. */
fun HttpUrl.isAudio(): Boolean = extension in AUDIO_EXTENSIONS || (extension in VIDEO_EXTENSIONS && looksAudio)

/** A subtitles file. */
fun HttpUrl.isSubtitles(): Boolean = extension in SUBTITLE_EXTENSIONS

/** An HLS or DASH manifest, or a Smooth Streaming one. */
fun HttpUrl.isManifest(): Boolean = extension in MANIFEST_EXTENSIONS ||
    encodedPath.lowercase().let { it.endsWith(".ism/manifest") || it.endsWith(".isml/manifest") }

/** A manifest whose name is followed by parameters after ';' or ',' in the path. */
fun HttpUrl.isManifestSpecialDelimiters(): Boolean =
    Regex(""".*\.(m3u8|mpd)[;,].*""", RegexOption.IGNORE_CASE).matches(encodedPath)
