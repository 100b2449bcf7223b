/**
 * STAND-IN for the overlay's servers, which can't be had here: the channel settings (which
 * channels an account has), sign-in and the user, geo, the channel config with its clocks and
 * flexis, activities, analytics, remote logs and the live-injection storage ("storket"). It
 * listens on 127.0.0.1 only, on a free port. A run points the overlay at it with [environment]
 * (an ITGEnvironment of its own) and, for the hosts that the code names outright, the system
 * property "itg.fixedHosts" (set by [start], cleared by [stop]).
 *
 * It answers from what the run puts in it: [addChannel] gives an account a channel with its
 * clocks and flexis; PUT /user registers a user and hands out a token, and the user requests that
 * carry the token are answered for that user; [inject] queues a live injection that the storket
 * poll then serves once (each item has an id and an expiry). Every request is kept in [received]
 * ("METHOD path").
 */
package com.valnolio.standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.valnolio.inthegametv.network.ITGEnvironment
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class OverlayServerStandIn private constructor(private val server: HttpServer) {

    val received: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val gson = Gson()
    private val channels = ConcurrentHashMap<String, JsonObject>()
    private val accountChannels = ConcurrentHashMap<String, MutableList<String>>()
    private val flexis = ConcurrentHashMap<String, JsonObject>()
    private val users = ConcurrentHashMap<String, JsonObject>()
    private val injections = CopyOnWriteArrayList<JsonObject>()
    private val userCount = AtomicInteger()
    private val storketKey = UUID.randomUUID().toString()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** The overlay's environment on this server: API under /api/v2, storket under /storket. */
    val environment: ITGEnvironment
        get() = ITGEnvironment(
            apiBaseURL = "$baseUrl/api/v2",
            resourceBaseURL = "$baseUrl/assets",
            envName = ENV_NAME,
            storketURL = "$baseUrl/storket/init",
            storketPingURL = "$baseUrl/storket/ping",
            mcURL = "$baseUrl/mc/",
        )

    fun stop() {
        System.clearProperty("itg.fixedHosts")
        server.stop(0)
    }

    /**
     * Gives [accountId] the channel [slug]; its config lists [clocks], the [channelFlexis] (each a
     * flexi as [flexi] builds it) and [sequences]. [settings] is the channel's
     * additionalPageSettings.
     */
    fun addChannel(
        accountId: String,
        slug: String,
        channelFlexis: List<JsonObject> = emptyList(),
        clocks: List<JsonObject> = emptyList(),
        sequences: List<JsonObject> = emptyList(),
        live: Boolean = false,
        settings: String = "{}",
    ) {
        channelFlexis.forEach { flexis[it.get("id").asString] = it }
        channels[slug] = JsonObject().apply {
            addProperty("id", "ch-$slug")
            addProperty("name", slug)
            addProperty("accountId", accountId)
            addProperty("slug", slug)
            addProperty("additionalPageSettings", settings)
            add("flexis", JsonArray().apply { channelFlexis.forEach { add(it) } })
            add("clocks", JsonArray().apply { clocks.forEach { add(it) } })
            add("templates", JsonArray())
            add("sequences", JsonArray().apply { sequences.forEach { add(it) } })
            addProperty("live", if (live) 1 else 0)
            addProperty("direction", "ltr")
            addProperty("sortingType", "coins")
            addProperty("leaderboardMode", "all")
            addProperty("leaderboardTimePeriod", "all")
        }
        accountChannels.getOrPut(accountId) { CopyOnWriteArrayList() }.add(slug)
    }

    /** Queues a live injection of the flexi (as [flexi] builds it) for the next storket poll. */
    fun inject(flexiJson: JsonObject, timeToStay: Int = 30) {
        injections += JsonObject().apply {
            addProperty("__id", UUID.randomUUID().toString())
            addProperty("__expireAt", System.currentTimeMillis() + 60_000)
            addProperty("messageType", "injectFlexi")
            add("flexi", flexiJson)
            addProperty("timeToStay", timeToStay)
            addProperty("injectionId", "inj-${injections.size + 1}")
            addProperty("startingTime", System.currentTimeMillis())
        }
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            val query = parseQuery(exchange.requestURI.rawQuery)
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            received += "${exchange.requestMethod} $path"
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val segments = path.trim('/').split('/')
            when {
                // the channel settings (fixed host): the channels each account has
                path.startsWith("/channels/") && path.endsWith(".json") -> {
                    val account = segments.last().removeSuffix(".json").substringBeforeLast("__")
                    val list = JsonArray()
                    accountChannels[account].orEmpty().forEach { slug ->
                        list.add(JsonObject().apply {
                            addProperty("channel", slug)
                            addProperty("additionalPageSettings", channels[slug]?.get("additionalPageSettings")?.asString ?: "{}")
                            addProperty("urlB64", "")
                        })
                    }
                    reply(exchange, 200, list)
                }
                path == "/user/geo" -> reply(exchange, 200, JsonObject().apply {
                    addProperty("ip", exchange.remoteAddress.address.hostAddress)
                    addProperty("country", "Loopback")
                    addProperty("countryCode", "XX")
                })
                path == "/log" -> reply(exchange, 200, JsonObject().apply { addProperty("status", "ok") })
                path == "/api/v2/user" && exchange.requestMethod == "PUT" -> reply(exchange, 200, register(body))
                path == "/api/v2/user" -> {
                    val user = token?.let { users[it] } ?: return reply(exchange, 401, message("unknown token"))
                    if (exchange.requestMethod == "PATCH") {
                        JsonParser.parseString(body).asJsonObject.entrySet()
                            .filter { it.key in setOf("name", "email", "thumbnail", "role") && !it.value.isJsonNull }
                            .forEach { user.add(it.key, it.value) }
                        reply(exchange, 200, null)
                    } else {
                        reply(exchange, 200, user.deepCopy().apply { remove("token") })
                    }
                }
                path.startsWith("/api/v2/channel/") -> {
                    val channel = channels[segments.last()]
                    if (channel == null || channel.get("accountId").asString != query["accountId"]) {
                        reply(exchange, 404, message("no such channel"))
                    } else {
                        reply(exchange, 200, channel)
                    }
                }
                path.startsWith("/api/v2/activity/") && exchange.requestMethod == "GET" ->
                    flexis[segments.last()]?.takeIf { query["activityType"] == "flexi" }
                        ?.let { reply(exchange, 200, it) } ?: reply(exchange, 404, message("no such activity"))
                path.startsWith("/raw/") -> flexis[segments.last()]?.let {
                    reply(exchange, 200, JsonParser.parseString(it.get("code").asString))
                } ?: reply(exchange, 404, message("no such flexi"))
                path == "/api/v2/analytics" -> {
                    reply(exchange, 200, JsonObject().apply { addProperty("status", "ok") })
                }
                path == "/storket/init" -> reply(exchange, 200, JsonObject().apply {
                    add("meta", storketMeta().apply {
                        addProperty(
                            "template",
                            "$baseUrl/storket/data/\${channelSlug}/\${type}/\${key}/\${storageIdx}/\${blobIdx}"
                        )
                    })
                })
                path == "/storket/ping" -> reply(exchange, 200, null)
                path.startsWith("/storket/data/") -> {
                    val slug = segments[2]
                    val data = JsonArray()
                    // each injection is served once, to the channel's poll
                    if (channels.containsKey(slug)) injections.toList().forEach { data.add(it); injections.remove(it) }
                    exchange.responseHeaders.add("Date", httpDate(System.currentTimeMillis()))
                    reply(exchange, 200, JsonObject().apply {
                        add("__data", data)
                        add("__meta", storketMeta())
                    })
                }
                else -> reply(exchange, 404, message("not served: $path"))
            }
        } catch (e: Exception) {
            reply(exchange, 500, message(e.toString()))
        }
    }

    private fun register(body: String): JsonObject {
        val request = JsonParser.parseString(body).asJsonObject
        val id = "user-${userCount.incrementAndGet()}"
        val token = UUID.randomUUID().toString()
        val user = JsonObject().apply {
            addProperty("id", id)
            addProperty("token", token)
            addProperty("name", request.get("name")?.takeIf { !it.isJsonNull }?.asString?.ifEmpty { null } ?: id)
            addProperty("email", request.get("email")?.takeIf { !it.isJsonNull }?.asString ?: "")
            addProperty("thumbnail", request.get("thumbnail")?.takeIf { !it.isJsonNull }?.asString ?: "")
            addProperty("role", request.get("role")?.takeIf { !it.isJsonNull }?.asString ?: "user")
            addProperty("level", 1)
            addProperty("language", request.get("language")?.asString ?: "EN")
            addProperty("active", true)
            add("visibleActivities", JsonObject().apply {
                addProperty("poll", true)
                addProperty("quiz", true)
            })
            add("activities", JsonArray())
            add("stats", JsonArray())
            addProperty("accountId", request.get("accountId")?.asString)
            addProperty("foreignId", request.get("foreignId")?.takeIf { !it.isJsonNull }?.asString)
        }
        users[token] = user
        return user
    }

    private fun storketMeta() = JsonObject().apply {
        add("key", JsonObject().apply {
            addProperty("id", storketKey)
            addProperty("expireAt", (System.currentTimeMillis() + 3_600_000).toDouble())
        })
        addProperty("interval", 1)
        addProperty("maxIdx", 1)
        addProperty("pingRatio", 3)
        addProperty("maxBlobCount", 1)
        addProperty("maxStorageCount", 1)
        addProperty("minStorageIdx", 0)
    }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun reply(exchange: HttpExchange, status: Int, json: Any?) {
        val bytes = json?.let { gson.toJson(it).toByteArray() } ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun httpDate(millis: Long): String =
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT") }
            .format(Date(millis))

    companion object {
        const val ENV_NAME = "standin"

        /** Starts on a free loopback port and points the fixed hosts at it. */
        fun start(): OverlayServerStandIn {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val standIn = OverlayServerStandIn(http)
            http.createContext("/", standIn::handle)
            http.start()
            System.setProperty("itg.fixedHosts", standIn.baseUrl)
            return standIn
        }

        /**
         * A flexi as the server sends it: [model] (a flexi layout: "screen", "items", ...) is
         * carried as JSON text in "code".
         */
        fun flexi(id: String, name: String, model: JsonObject) = JsonObject().apply {
            addProperty("id", id)
            addProperty("name", name)
            addProperty("code", model.toString())
            add("points", JsonObject())
            addProperty("subType", 0)
        }
    }
}
