/*
 * Polls a remote service for JSON items and streams them to a collector as a cold Flow. init first
 * fetches meta from initURL and stores its values in the mutable fields. It then merges a
 * once-per-second ping loop with a fetch loop that builds each URL from the stored template and
 * values. Each fetch's own meta can overwrite those fields for later fetches. Items are
 * deduplicated by id and filtered by expiry before they are emitted, and any failure during setup
 * or streaming restarts the whole sequence after five seconds.
 */
package com.valnolio.storket

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valnolio.storket.model.InitialMeta
import com.valnolio.storket.model.InitialPayload
import com.valnolio.storket.model.Meta
import com.valnolio.storket.model.StorketPayload
import com.valnolio.storket.util.Logger
import com.valnolio.storket.util.OkHttpUtil
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import com.valnolio.storket.util.OkHttpUtil.getDateHeader

private const val VALIDATE_EXPIRE_AT = true
private const val BASE_PING_RATIO = 3

class StorketImpl(
    initURL: String,
    pingURL: String,
    accountId: String,
    channelSlug: String,
    mode: Storket.Mode = Storket.Mode.STORKET,
) : Storket(initURL, pingURL, accountId, channelSlug, mode) {

    /**
     * Ids of every item already seen; the set belongs to the instance, so items emitted before a
     * retry of init are not emitted again.
     */
    private val idPool = mutableSetOf<String>()
    private var key: String = ""
    private var template: String = ""
    private var maxStorageIdx: Int = 0
    private var minStorageIdx: Int = 0
    private var maxBlobIdx: Int = 0
    private var interval: Int = 0
    /**
     * Holds 3 until the initial meta arrives.
     */
    internal var pingRatio = 3

    /**
     * Connect and read each wait at most TIMEOUT, ten seconds; the client is built on first use
     * and shared by all requests.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .build()
    }
    private val gson by lazy {
        Gson()
    }

    override fun init(): Flow<JsonObject> =
        flow {
            try {
                Logger.d(this@StorketImpl.javaClass.simpleName, "init storket")
                val initialPayload: InitialPayload = fetchMeta()
                setInitialMetaValues(initialMeta = initialPayload.meta)
                // Only PayloadMessage values pass, because PING only marks ticks.
                val storketMessage = merge(pingFlow(), injectionsFlow())
                    .mapNotNull { storketMessages ->
                        if (storketMessages is StorketMessages.PayloadMessage) {
                            storketMessages
                        } else {
                            null
                        }
                    }
                val jsonObject = storketMessage.map { it.data }
                // emitAll sits inside the try, so an exception from either loop, including a
                // failed fetch in a launched child, lands in the catch below.
                emitAll(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(this@StorketImpl.javaClass.simpleName, "ex ${e.message}")
                // Retry initialization after a short pause
                delay(5000L)
                // Collects a fresh init flow, which fetches meta again; this repeats without limit
                // while errors keep occurring.
                emitAll(init())
            }
        }.catch { e -> e.printStackTrace() }

    /**
     * Each second launches a child that may ping and then sends PING; the child is launched, not
     * awaited, so the rhythm does not wait on it.
     */
    private fun pingFlow(): Flow<StorketMessages> = channelFlow {
        while (isActive) {
            Logger.d(this@StorketImpl.javaClass.simpleName, "ping interval execution")
            executeAsync {
                // With pingRatio 3, ceil(random*3) is 1 when random is below one third, so about a
                // third of ticks ping; a pingRatio of 1 pings on every tick.
                if (getRandomNumberCeil(pingRatio) == 1) {
                    pingChannelSlug()
                }
                send(StorketMessages.PING)
            }
            delay(1000)
        }
    }

    /**
     * interval is read on each loop, so a value changed by a fetch's meta applies to the next
     * sleep; STATS mode always sleeps one second.
     */
    private fun injectionsFlow(): Flow<StorketMessages> = channelFlow {
        while (isActive) {
            Logger.d(this@StorketImpl.javaClass.simpleName, "fetch interval execution, context=$coroutineContext")
            // A failing fetch throws inside a child of the channelFlow scope, which fails the
            // flow, so init restarts.
            executeAsync {
                proceedFetchInjection { send(it) }
            }
            Logger.d(this@StorketImpl.javaClass.simpleName, "execute sleep delay")
            if (mode == Storket.Mode.STATS) {
                delay(1000L)
            } else {
                delay(interval * 1000L)
            }
        }
    }

    internal suspend fun proceedFetchInjection(send: suspend (StorketMessages.PayloadMessage) -> Unit) {
        val storageCount = getRandomStorageNumber(minStorageIdx, maxStorageIdx)
        val blobCount = getRandomNumber(maxBlobIdx)
        val storketResponse = fetchInjection(storageCount, blobCount)
        val storketPayload = storketResponse.storketPayload
        val responseTimestamp = storketResponse.responseTimestamp
        Logger.d(javaClass.simpleName, "fetched injection, date $responseTimestamp")
        // Applied before filtering, so the next fetch uses the new key, bounds and interval even
        // if no item passes.
        updateMetaValues(storketPayload.meta)

        storketPayload.data
            .filter { idPool.add(it.getStorketId()) }
            .filter {
                // Without a Date header every item passes; otherwise __expireAt must be at least
                // the header time, compared as raw numbers.
                responseTimestamp == null || it.getExpireAt() >= responseTimestamp
            }
            .forEach {
                send(StorketMessages.PayloadMessage(data = it))
            }
    }

    /**
     * The only place template is set; later meta never changes it.
     */
    private fun setInitialMetaValues(initialMeta: InitialMeta) {
        key = initialMeta.key.id
        template = initialMeta.template
        maxStorageIdx = initialMeta.maxStorageCount
        minStorageIdx = initialMeta.minStorageIdx
        maxBlobIdx = initialMeta.maxBlobCount
        interval = initialMeta.interval
        pingRatio = initialMeta.pingRatio
    }

    /**
     * A null field keeps the previous value, so a response's meta may carry only what changed.
     */
    private fun updateMetaValues(meta: Meta) {
        key = meta.key?.id ?: key
        maxStorageIdx = meta.maxStorageCount ?: maxStorageIdx
        minStorageIdx = meta.minStorageIdx ?: minStorageIdx
        maxBlobIdx = meta.maxBlobCount ?: maxBlobIdx
        interval = meta.interval ?: interval
        pingRatio = meta.pingRatio ?: pingRatio
    }

    /**
     * Runs the blocking call on the IO dispatcher; any non-2xx status closes the response and
     * throws.
     */
    private suspend fun fetchInjection(storageIdx: Int, blobIdx: Int): StorketResponse {
        val request: Request = Request.Builder()
            .url(generateURL(storageIdx, blobIdx))
            .build()
        val response = withContext(Dispatchers.IO) {
            client.newCall(request).execute()
        }
        if (response.isSuccessful) {
            val responseTimestamp: Long? =
                response.getDateHeader()
            val responseString = response.body?.string()
            val injectionPayload: StorketPayload =
                gson.fromJson(responseString, StorketPayload::class.java)
            return StorketResponse(responseTimestamp, injectionPayload)
        } else {
            response.close()
            throw IllegalArgumentException("template is invalid!")
        }
    }

    /**
     * A non-2xx status closes the response and throws, which init's catch turns into a retry.
     */
    @Throws(IOException::class)
    private suspend fun fetchMeta(): InitialPayload {
        val request: Request = Request.Builder()
            .url("$initURL?accountId=$accountId&channelSlug=$channelSlug")
            .build()
        val response = withContext(Dispatchers.IO) {
            client.newCall(request).execute()
        }
        if (response.isSuccessful) {
            return gson.fromJson(response.body?.string(), InitialPayload::class.java)
        } else {
            response.close()
            throw IllegalArgumentException("initURL is invalid!")
        }
    }

    /**
     * Returns 0 to maxIdx minus 1, and 0 when maxIdx is 0.
     */
    private fun getRandomNumber(maxIdx: Int) = floor(Math.random() * maxIdx).roundToInt()

    /**
     * Returns minIdx to minIdx plus maxIdx minus 1; for min 2, max 5 and random 0.7, floor(3.5) is
     * 3, giving 5.
     */
    private fun getRandomStorageNumber(minIdx: Int, maxIdx: Int) =
        minIdx.plus(floor(Math.random() * maxIdx)).toInt()


    /**
     * Returns 1 to pingRation for almost every random value; a ratio of 0 yields 0, so no ping
     * happens.
     */
    internal fun getRandomNumberCeil(pingRation: Int) = ceil(Math.random() * pingRation).toInt()

    /**
     * enqueue returns at once and the callback only closes the response or prints the error, so
     * ping failures never reach the flow.
     */
    internal fun pingChannelSlug() {
        val request: Request = Request.Builder()
            .url("$pingURL?accountId=$accountId&channelSlug=$channelSlug")
            .build()
        client.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }

        })
    }

    /**
     * Replaces the literal ${...} placeholders and appends the current epoch milliseconds;
     * template "${type}/${storageIdx}-${blobIdx}" in CHAT mode with 4 and 1 becomes "chat/4-1?ts="
     * plus the time.
     */
    private fun generateURL(storageIdx: Int, blobIdx: Int): String {
        return template
            .replace("\${channelSlug}", channelSlug)
            .replace("\${type}", mode.type)
            .replace("\${key}", key)
            .replace("\${storageIdx}", storageIdx.toString())
            .replace("\${blobIdx}", blobIdx.toString()) + "?ts=" + Date().time
    }

    /**
     * Runs block as a child of the producer scope, concurrently with the loop; its failure cancels
     * the whole scope.
     */
    private fun <T> ProducerScope<T>.executeAsync(block: suspend () -> Unit) {
        launch {
            block()
        }
    }

    private data class StorketResponse(
        val responseTimestamp: Long?,
        val storketPayload: StorketPayload
    )

    internal sealed class StorketMessages {
        data class PayloadMessage(
            val data: JsonObject,
        ) : StorketMessages()

        object PING : StorketMessages()
    }

    /**
     * toString on a JSON primitive keeps a string's quotes, so they are stripped: the string abc
     * yields abc, the number 42 yields 42.
     */
    private fun JsonObject.getStorketId() = getAsJsonPrimitive("__id").toString().replace("\"", "")

    /**
     * Same unquoting, then toLong, which throws for a value such as 1.5, failing that fetch.
     */
    private fun JsonObject.getExpireAt() : Long = getAsJsonPrimitive("__expireAt").toString().replace("\"", "").toLong()



    companion object {
        private const val TIMEOUT = 10000L
    }
}
