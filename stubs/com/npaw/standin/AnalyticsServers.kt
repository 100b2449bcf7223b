// Stand-in for the analytics library's servers, which can't be had: FastData (config), NQS
// (beacons), the CDN balancer's decision API and the CDNs it routes to. A small HTTP server on
// 127.0.0.1 that answers the config with a fresh session token, decides among the CDNs it is given
// (all on loopback), serves the manifests and segments it is given by path ([files]), and records
// every request it receives. The library keeps its own hosts; the client from [client] routes its
// requests here.
package com.npaw.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class AnalyticsServers(
    private val pingTime: Int = 5,
    private val beatTime: Int = 30,
    private val sessionTime: Int = 120,
    private val cdnBalancer: Int = 1
) : AutoCloseable {

    /** A request the server got. */
    class Received(
        val method: String,
        val host: String,
        val path: String,
        val query: Map<String, String>,
        val body: String
    )

    /** A CDN the decision offers: [host] is a name of this machine (localhost, 127.0.0.1). */
    class Cdn(val name: String, val host: String, val failing: Boolean = false)

    val received = CopyOnWriteArrayList<Received>()

    /** The CDNs the decision API offers, in priority order. */
    @Volatile
    var cdns: List<Cdn> = emptyList()

    /** What the CDNs serve (manifests, segments) by path, e.g. "/live/master.m3u8". */
    val files: MutableMap<String, String> = ConcurrentHashMap()

    /** Whether the decision API answers; when not, it fails with 503. */
    @Volatile
    var decisionAvailable = true

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange -> handle(exchange) }
        start()
    }

    val port: Int get() = server.address.port

    /** Sends every request to this server, whatever host it names, keeping path and query. */
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        val url = request.url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()
        chain.proceed(request.newBuilder().url(url).build())
    }

    fun client(): OkHttpClient = OkHttpClient.Builder().addInterceptor(interceptor).build()

    /** The requests received on [path]. */
    fun on(path: String): List<Received> = received.filter { it.path == path }

    /** Waits up to [timeoutMs] for [count] requests on [path], running [whileWaiting] meanwhile. */
    fun await(path: String, count: Int = 1, timeoutMs: Long = 10_000, whileWaiting: () -> Unit = {}): List<Received> {
        val end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
        while (on(path).size < count && System.nanoTime() < end) {
            whileWaiting()
            Thread.sleep(10)
        }
        return on(path)
    }

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = uri.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        } ?: emptyMap()
        val host = exchange.requestHeaders.getFirst("Host")?.substringBefore(':') ?: ""
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        received += Received(exchange.requestMethod, host, uri.path, query, body)
        var status = 200
        val answer = when {
            uri.path == "/configuration" ->
                """{"host":"localhost","token":"${UUID.randomUUID()}","pingTime":$pingTime,""" +
                    """"beatTime":$beatTime,"sessionTime":$sessionTime,"cdnBalancer":$cdnBalancer}"""
            uri.path == "/decision" -> if (decisionAvailable) decision() else "".also { status = 503 }
            uri.path == "/variants" -> "[]"
            uri.path in files -> {
                if (cdns.any { it.host == host && it.failing }) status = 503
                files.getValue(uri.path)
            }
            else -> ""
        }
        val bytes = answer.toByteArray()
        exchange.responseHeaders.add("Content-Type", if (answer.startsWith("{") || answer.startsWith("[")) "application/json" else "text/plain")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun decision(): String {
        val list = cdns.joinToString(",") { """{"name":"${it.name}","host":"${it.host}"}""" }
        val switching = if (cdns.isEmpty()) "none" else "cdn_priority"
        return """{"profile":"default","UUID":"${UUID.randomUUID()}","activeSwitching":"$switching","providersCdnList":[$list]}"""
    }

    override fun close() {
        server.stop(0)
    }
}
