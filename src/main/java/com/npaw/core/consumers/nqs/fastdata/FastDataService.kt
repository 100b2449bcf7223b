/*
 * Fetches the NQS settings of one account with a GET on the FastData host's configuration path and
 * builds a Config from the JSON answer. Fields missing from the answer fall back to those of a
 * default Config, so a partial answer still gives a full one. A non-2xx answer or an empty body
 * throws IOException.
 */
package com.npaw.core.consumers.nqs.fastdata

import com.npaw.core.util.extensions.await
import com.npaw.shared.core.nqs.Config
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Fetches the account's NQS config (the host to send to, the session token and the ping, beat
 * and session times) from the FastData service.
 */
class FastDataService(
    private val accountCode: String,
    private val httpClient: OkHttpClient,
    private val userAgent: String,
    private val host: String = DEFAULT_HOST
) {
    /** The config a session starts from, before its own arrives. */
    val defaultFastDataConfig: Config = Config()

    @Throws(IOException::class)
    suspend fun requestConfig(): Config {
        val url = host.toHttpUrl().newBuilder()
            .addPathSegment("configuration")
            .addQueryParameter("accountCode", accountCode)
            .addQueryParameter("outputformat", "json")
            .build()
        val request = Request.Builder().url(url).header("User-Agent", userAgent).get().build()
        return httpClient.newCall(request).await().use { response ->
            if (!response.isSuccessful) throw IOException("FastData answered ${response.code}")
            val json = JSONObject(response.body?.string() ?: throw IOException("Empty FastData answer"))
            val default = defaultFastDataConfig
            // The token has no default, so an absent or empty token gives null; videoTime is read
            // only when its key exists.
            Config(
                host = json.optString("host", default.host),
                token = json.optString("token").takeIf { it.isNotEmpty() },
                pingTime = json.optInt("pingTime", default.pingTime),
                beatTime = json.optInt("beatTime", default.beatTime),
                sessionTime = json.optInt("sessionTime", default.sessionTime),
                cdnBalancer = json.optInt("cdnBalancer", default.cdnBalancer),
                videoTime = if (json.has("videoTime")) json.optInt("videoTime") else default.videoTime
            )
        }
    }

    companion object {
        const val DEFAULT_HOST = "https://fastdata.example/"
    }
}
