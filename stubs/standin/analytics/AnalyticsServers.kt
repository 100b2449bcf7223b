// Stand-in for the analytics library's servers (FastData config, NQS beacons), which can't be had:
// a small HTTP server on 127.0.0.1 that answers the config with a fresh session token and records
// every beacon it receives. The library keeps its own hosts; the client from [client] routes its
// requests here.
package standin.analytics

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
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
    class Received(val method: String, val path: String, val query: Map<String, String>, val body: String)

    val received = CopyOnWriteArrayList<Received>()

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

    /** Waits up to [timeoutMs] for [count] requests on [path]. */
    fun await(path: String, count: Int = 1, timeoutMs: Long = 10_000): List<Received> {
        val end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
        while (on(path).size < count && System.nanoTime() < end) Thread.sleep(20)
        return on(path)
    }

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = uri.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        } ?: emptyMap()
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        received += Received(exchange.requestMethod, uri.path, query, body)
        val answer = when (uri.path) {
            "/configuration" ->
                """{"host":"localhost","token":"${UUID.randomUUID()}","pingTime":$pingTime,""" +
                    """"beatTime":$beatTime,"sessionTime":$sessionTime,"cdnBalancer":$cdnBalancer}"""
            else -> ""
        }
        val bytes = answer.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() {
        server.stop(0)
    }
}
