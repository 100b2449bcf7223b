/*
 * Runs one attempt of a tag fetch: it reports TagRequested, performs an HTTP GET on the tag URI
 * and parks the coroutine until the response has been turned into a PlayerResult. The request runs
 * over an HttpURLConnection instrumented by Firebase Performance, with timeouts taken from the SDK
 * config. Every outcome, including each thrown exception, resumes the continuation with either a
 * success or a typed NetworkError. The result then goes to FetchSuccessHandler or
 * FetchFailureHandler, both given the same RetryOperation, so any further attempt is decided
 * outside this class.
 */
package com.syritia.adplayer.web

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.syritia.adplayer.AdPlayerParameters
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayermp.network.NetworkError
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.network.NetworkProviderCancelHandler
import com.syritia.adplayermp.network.isSuccess
import com.syritia.adplayermp.platform.PlatformImage
import com.syritia.adplayermp.platform.PlatformJson
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.RetryOperation
import com.syritia.adplayermp.utils.onFailure
import com.syritia.adplayermp.utils.onSuccess
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.URL

import kotlin.coroutines.resume
import kotlin.io.readBytes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONObject

internal class FetchRetryLambda(
    private val fetcher: ScriptFetcherImpl,
    private val params: AdPlayerParameters,
    private val uri: Uri,
    private val scope: CoroutineScope
) {

    suspend operator fun invoke(operation: RetryOperation) {
        // The try number comes from the RetryOperation, so each attempt emits its own TagRequested
        // event.
        fetcher.analytics.onAnalyticsEvent(AnalyticsEvent.TagRequested(params.avTag, params.publisher, operation.tryNumber))
        val provider = fetcher.networkProvider
        val url = uri.toString()
        log("NetworkProvider", "get() called with: url = $url")
        val builder = NetworkProvider.GetRequestBuilder()
        val method = NetworkProvider.METHOD_GET
        val request = builder.build(url)
        // The target type is fixed to JSONObject, so a successful body goes through the line
        // reader and jsonObjectSerializer below.
        val type = JSONObject::class
        val result = suspendCancellableCoroutine<PlayerResult<JSONObject, NetworkError>> { continuation ->
            try {
                val connection = FirebasePerfUrlConnection.instrument(URL(request.url).openConnection()) as HttpURLConnection
                // Registers a handler built around this connection, to run if the coroutine is
                // cancelled while the request is still outstanding.
                continuation.invokeOnCancellation(NetworkProviderCancelHandler(connection))
                connection.requestMethod = method.value
                connection.setRequestProperty("User-Agent", System.getProperty("http.agent"))
                request.accept?.let { connection.setRequestProperty("Accept", it.value) }
                request.contentType?.let { connection.setRequestProperty("Content-type", it.value) }
                request.body?.let { body ->
                    OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                        writer.write(body)
                        writer.flush()
                        writer.close()
                        connection.outputStream.close()
                    }
                }
                // The config stores these timeouts as Long milliseconds, and toInt narrows them
                // for the connection setters; both must be set before responseCode is first read.
                connection.connectTimeout = provider.sdkConfigProvider.config.value.networkConnectionTimeoutMilli.toInt()
                connection.readTimeout = provider.sdkConfigProvider.config.value.networkReadTimeoutMilli.toInt()
                // Reading responseCode here is what actually sends the request and waits for the
                // status. All header and timeout setup above must therefore come before this log
                // call.
                log(
                    "NetworkProvider",
                    "HTTP(${method.value}): ${connection.url}, code = ${connection.responseCode}, message = ${connection.responseMessage}"
                )
                log("NetworkProvider", "download of type $type for ${request.url}")
                if (connection.isSuccess()) {
                    if (type == Unit::class) {
                        continuation.resume(PlayerResult.success(Unit as JSONObject))
                    } else if (type == Bitmap::class) {
                        try {
                            val bitmap = BitmapFactory.decodeStream(connection.inputStream)
                            continuation.resume(PlayerResult.success(bitmap as JSONObject))
                        } catch (e: Throwable) {
                            continuation.resume(PlayerResult.failure(NetworkError.SerializationError(e)))
                        }
                    } else if (type == PlatformImage::class) {
                        try {
                            val bytes = connection.inputStream.readBytes()
                            continuation.resume(PlayerResult.success(PlatformImage(bytes) as JSONObject))
                        } catch (e: Throwable) {
                            continuation.resume(PlayerResult.failure(NetworkError.SerializationError(e)))
                        }
                    } else {
                        // readLine strips line terminators, so a body of "{\n\"a\":1\n}" is joined
                        // into "{\"a\":1}" before parsing. JSON accepts this, because newlines
                        // between its tokens are only whitespace.
                        BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
                            val response = StringBuffer()
                            var line = reader.readLine()
                            while (line != null) {
                                response.append(line)
                                line = reader.readLine()
                            }
                            reader.close()
                            log("NetworkProvider", "Response : $response")
                            if (type == JSONObject::class) {
                                try {
                                    // A serializer that throws, or returns something that is not a
                                    // JSONObject, ends up as SerializationError rather than
                                    // escaping the coroutine.
                                    val json = provider.jsonObjectSerializer.serialize(response.toString()) as JSONObject
                                    continuation.resume(PlayerResult.success(json))
                                } catch (e: Throwable) {
                                    continuation.resume(PlayerResult.failure(NetworkError.SerializationError(e)))
                                }
                            } else if (type != PlatformJson::class) {
                                continuation.resume(PlayerResult.failure(NetworkError.UnsupportedResponseType(type)))
                            } else {
                                try {
                                    continuation.resume(PlayerResult.success(PlatformJson(response.toString()) as JSONObject))
                                } catch (e: Throwable) {
                                    continuation.resume(PlayerResult.failure(NetworkError.SerializationError(e)))
                                }
                            }
                        }
                    }
                } else {
                    // Reading responseMessage can itself throw on a broken connection, so it falls
                    // back to null and the failure is still reported with the status code.
                    val message = try {
                        connection.responseMessage
                    } catch (e: Throwable) {
                        null
                    }
                    val code = connection.responseCode
                    // The error stream is closed and the connection dropped before resuming, so a
                    // non-success response leaves no open stream behind.
                    connection.errorStream?.close()
                    connection.disconnect()
                    continuation.resume(PlayerResult.failure(NetworkError.Network(code, message)))
                }
            } catch (e: MalformedURLException) {
                log("NetworkProvider", "MalformedURLException = $e")
                continuation.resume(PlayerResult.failure(NetworkError.InvalidUrl(request.url)))
            } catch (e: SocketTimeoutException) {
                log("NetworkProvider", "SocketTimeoutException = $e")
                // The config is read again at failure time, so the Timeout error reports the
                // values current now, which need not be the values applied to this connection.
                val connectionTimeout = provider.sdkConfigProvider.config.value.networkConnectionTimeoutMilli
                val readTimeout = provider.sdkConfigProvider.config.value.networkReadTimeoutMilli
                continuation.resume(PlayerResult.failure(NetworkError.Timeout(connectionTimeout, readTimeout)))
            } catch (e: ProtocolException) {
                log("NetworkProvider", "ProtocolException = $e")
                // ProtocolException arises, for example, when the connection rejects the request
                // method, and only its message is kept.
                continuation.resume(PlayerResult.failure(NetworkError.Protocol(e.message)))
            } catch (e: Throwable) {
                log("NetworkProvider", "Exception = $e")
                continuation.resume(PlayerResult.failure(NetworkError.Generic(e)))
            }
        }
        // Exactly one result object reaches here per attempt. The failure handler also gets the
        // coroutine scope, presumably so that it can schedule work beyond this suspended call.
        result.onSuccess(FetchSuccessHandler(fetcher, params, operation))
            .onFailure(FetchFailureHandler(operation, scope, fetcher, params))
    }
}
