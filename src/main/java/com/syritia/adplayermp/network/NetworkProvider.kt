/*
 * Performs HTTP GET and POST requests and turns each response into a typed PlayerResult. Callers
 * use get or post with a builder lambda that fills a Request. makeRequest then opens an
 * instrumented HttpURLConnection, sets headers and timeouts from the SDK config, writes any body,
 * and picks a decoding branch from the reified type T. Bad status codes, timeouts, malformed URLs
 * and decoding errors come back as NetworkError values instead of being thrown. Instances exist
 * only through the DI container, after the companion's init has registered the singleton factory.
 */
package com.syritia.adplayermp.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.syritia.adplayer.network.JsonObjectSerializer
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.DiProvidableClass
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.PlatformImage
import com.syritia.adplayermp.platform.PlatformJson
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.PlayerResult
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.URL
import kotlin.concurrent.withLock
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * The private constructor means the DI factory registered in init is the only place an instance is
 * created.
 */
internal class NetworkProvider private constructor() : DiProvidableClass {
    /**
     * Turns the settings a caller gathered in its builder lambda into an immutable Request for one
     * URL.
     */
    sealed interface RequestBuilder {
        fun build(url: String): Request
    }

    /**
     * A null contentType or accept means that header is not sent, and a null body means nothing is
     * written to the output stream.
     */
    data class Request(
        val url: String,
        val contentType: ContentType? = null,
        val accept: ContentType? = null,
        val body: String? = null,
    )

    /**
     * The injection runs while holding lock.lock, the same lock init takes to register, so lookup
     * and registration do not interleave.
     */
    private val sdkConfigProviderLazy = lock.lock.withLock {
        di.inject(SdkConfigProvider::class)
    }

    val sdkConfigProvider: SdkConfigProvider
        get() = sdkConfigProviderLazy.value

    /**
     * Wraps the org.json JSONObject constructor, which throws on malformed text; makeRequest turns
     * that throw into SerializationError.
     */
    private val jsonObjectSerializerLazy = lazy {
        object : JsonObjectSerializer {
            override fun serialize(json: String): JSONObject {
                return JSONObject(json)
            }
        }
    }

    val jsonObjectSerializer: JsonObjectSerializer
        get() = jsonObjectSerializerLazy.value

    internal companion object {
        internal val METHOD_POST = Method("POST")

        internal val METHOD_GET = Method("GET")
        val CONTENT_TYPE_JSON = ContentType("application/json")
        val CONTENT_TYPE_JSON_UTF8 = ContentType("application/json; charset=utf-8")

        /**
         * Must run before anything asks di for a NetworkProvider, because this registration is
         * what makes the class obtainable.
         */
        fun init() {
            lock.lock.withLock {
                di.registerSingleton(NetworkProvider::class, null) {
                    NetworkProvider()
                }
            }
        }
    }

    /**
     * Open so that PostRequestBuilder inherits contentType; a GET Request built here never carries
     * accept or body.
     */
    open class GetRequestBuilder : RequestBuilder {
        var contentType = CONTENT_TYPE_JSON

        override fun build(url: String): Request = Request(
            url = url,
            contentType = contentType,
        )
    }

    /**
     * Defaults both Content-type and Accept to application/json; leaving body null still sends a
     * POST, just with no body written.
     */
    class PostRequestBuilder : GetRequestBuilder() {
        var accept = CONTENT_TYPE_JSON
        var body: String? = null

        override fun build(url: String): Request = Request(
            url = url,
            contentType = contentType,
            accept = accept,
            body = body,
        )
    }

    /**
     * With the default empty builder, get<JSONObject>(url) sends a GET with Content-type
     * application/json. T must be reified because makeRequest chooses its decoding by T::class.
     */
    suspend inline fun <reified T : Any> get(
        url: String, requestBuilder: GetRequestBuilder.() -> Unit = {},
    ): PlayerResult<T, NetworkError> {
        log("NetworkProvider", "get() called with: url = " + url)
        return makeRequest(
            method = METHOD_GET,
            request = GetRequestBuilder().apply(requestBuilder).build(url),
        )
    }

    suspend inline fun <reified T : Any> post(
        url: String, requestBuilder: PostRequestBuilder.() -> Unit,
    ): PlayerResult<T, NetworkError> {
        log("NetworkProvider", "post() called with: url = " + url)
        return makeRequest(
            method = METHOD_POST,
            request = PostRequestBuilder().apply(requestBuilder).build(url),
        )
    }

    /**
     * The whole exchange runs synchronously inside the suspendCancellableCoroutine block, so the
     * calling thread blocks on network I/O until a result is resumed.
     */
    private suspend inline fun <reified T : Any> makeRequest(
        method: Method,
        request: Request,
    ): PlayerResult<T, NetworkError> {
        return suspendCancellableCoroutine<PlayerResult<T, NetworkError>> { continuation ->
            var openedConnection: HttpURLConnection? = null
            try {
                // openedConnection is captured as soon as the connection exists, so the finally
                // block can disconnect even if a later setup step throws.
                val connection = (FirebasePerfUrlConnection.instrument(URL(request.url).openConnection()) as HttpURLConnection).also { conn ->
                    openedConnection = conn
                    // Disconnecting on cancellation makes a blocked connect or read fail, and that
                    // failure then lands in one of the catch blocks.
                    continuation.invokeOnCancellation {
                        conn.disconnect()
                    }
                    conn.requestMethod = method.value
                    conn.setRequestProperty("User-Agent", System.getProperty("http.agent"))
                    request.accept?.let { conn.setRequestProperty("Accept", it.value) }
                    request.contentType?.let { conn.setRequestProperty("Content-type", it.value) }

                    // Timeouts have to be set before the body write opens the connection
                    conn.connectTimeout = sdkConfigProvider.config.value.networkConnectionTimeoutMilli.toInt()
                    // For HttpURLConnection a timeout value of 0 means waiting indefinitely.
                    conn.readTimeout = sdkConfigProvider.config.value.networkReadTimeoutMilli.toInt()

                    // Fetching outputStream opens the connection, so every header and timeout must
                    // already be set before this block runs.
                    request.body?.let { body ->
                        conn.doOutput = true
                        val outputStream: OutputStream = conn.outputStream
                        OutputStreamWriter(outputStream, "UTF-8").use { outputStreamWriter ->
                            outputStreamWriter.write(body)
                            outputStreamWriter.flush()
                            outputStreamWriter.close()
                            conn.outputStream.close()
                        }
                    }
                }

                // Reading responseCode sends the request if it has not gone yet and waits for the
                // status line, so a read timeout can surface here.
                log("NetworkProvider", "HTTP(${method.value}): ${connection.url}, code = ${connection.responseCode}, message = ${connection.responseMessage}")
                log("NetworkProvider", "download of type ${T::class} for ${request.url}")

                // On failure the response message is read inside runCatching, so a status code is
                // still reported even if reading the message throws.
                if (!connection.isSuccess()) {
                    continuation.resume(
                        PlayerResult.failure(
                            NetworkError.Network(
                                code = connection.responseCode,
                                message = runCatching { connection.responseMessage }.getOrNull()
                            )
                        )
                    )
                } else {
                    // Unit discards the body, Bitmap and PlatformImage read bytes, and every other
                    // type is first read as text.
                    when (T::class) {
                        Unit::class -> {
                            continuation.resume(PlayerResult.success(Unit as T))
                        }

                        Bitmap::class -> {
                            continuation.resume(
                                runCatching {
                                    // decodeStream returns null for data it cannot decode, and
                                    // casting null to the non-null T throws, so an undecodable
                                    // image ends up as SerializationError.
                                    connection.inputStream.use { BitmapFactory.decodeStream(it) } as T
                                }.fold(
                                    onSuccess = { PlayerResult.success(it) },
                                    onFailure = { PlayerResult.failure(NetworkError.SerializationError(it)) },
                                )
                            )
                        }

                        PlatformImage::class -> {
                            continuation.resume(
                                runCatching {
                                    // Reads the entire body into memory before wrapping it.
                                    PlatformImage(connection.inputStream.use { it.readBytes() }) as T
                                }.fold(
                                    onSuccess = { PlayerResult.success(it) },
                                    onFailure = { PlayerResult.failure(NetworkError.SerializationError(it)) },
                                )
                            )
                        }

                        else -> {
                            // InputStreamReader is given no charset here, so it decodes with the
                            // platform default.
                            val buffer = BufferedReader(
                                InputStreamReader(connection.inputStream)
                            ).use { reader ->
                                val stringBuffer = StringBuffer()
                                var line: String? = ""
                                // readLine drops line terminators, so lines are joined without
                                // newlines: a body "{\n\"a\":1\n}" becomes "{\"a\":1}".
                                while (reader.readLine().also { line = it } != null) {
                                    stringBuffer.append(line)
                                }

                                stringBuffer
                            }

                            log("NetworkProvider", "Response : $buffer")

                            val bufferAsString = buffer.toString()
                            // An unsupported T is only detected after the body has been fully read
                            // and logged, and it then resolves to UnsupportedResponseType.
                            when (T::class) {
                                JSONObject::class -> {
                                    continuation.resume(
                                        runCatching {
                                            jsonObjectSerializer.serialize(bufferAsString) as T
                                        }.fold(
                                            onSuccess = { PlayerResult.success(it) },
                                            onFailure = { PlayerResult.failure(NetworkError.SerializationError(it)) },
                                        )
                                    )
                                }

                                PlatformJson::class -> {
                                    continuation.resume(
                                        runCatching {
                                            PlatformJson(rawData = bufferAsString) as T
                                        }.fold(
                                            onSuccess = { PlayerResult.success(it) },
                                            onFailure = { PlayerResult.failure(NetworkError.SerializationError(it)) },
                                        )
                                    )
                                }

                                else -> continuation.resume(
                                    PlayerResult.failure(NetworkError.UnsupportedResponseType(T::class))
                                )
                            }
                        }
                    }
                }

            } catch (e: MalformedURLException) {
                log("NetworkProvider", "MalformedURLException = $e")
                continuation.resume(PlayerResult.failure(NetworkError.InvalidUrl(request.url)))
            } catch (e: SocketTimeoutException) {
                log("NetworkProvider", "SocketTimeoutException = $e")
                // The error carries the configured limits rather than the elapsed time, so callers
                // can see which settings applied.
                val config = sdkConfigProvider.config.value
                continuation.resume(
                    PlayerResult.failure(
                        NetworkError.Timeout(
                            connectionTimeoutMilli = config.networkConnectionTimeoutMilli,
                            readTimeoutMilli = config.networkReadTimeoutMilli,
                        )
                    )
                )
            } catch (e: ProtocolException) {
                log("NetworkProvider", "ProtocolException = $e")
                continuation.resume(PlayerResult.failure(NetworkError.Protocol(e.message)))
            } catch (e: Throwable) {
                log("NetworkProvider", "Exception = $e")

                continuation.resume(PlayerResult.failure(NetworkError.Generic(e)))
            } finally {
                // Runs on every path after the result is resumed; the body has already been
                // consumed by then, so closing the connection does not affect the returned value.
                openedConnection?.disconnect()
            }
        }
    }

    /**
     * Wraps the HTTP verb string so it cannot be mixed up with a content type where a String would
     * otherwise be accepted.
     */
    @JvmInline
    value class Method(val value: String)

    /**
     * Holds a full header value, including any charset parameter as in CONTENT_TYPE_JSON_UTF8.
     */
    @JvmInline
    value class ContentType(val value: String)
}
