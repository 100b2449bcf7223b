/*
 * Fetches a user's experiment variants on a private IO coroutine scope and publishes them through
 * the volatile variants list. fetch may be called again, and each call launches its own request,
 * so whichever finishes last sets the list. dispose cancels the scope, after which fetch does
 * nothing and late results are discarded.
 */
package com.npaw.analytics.product.experiments

import com.npaw.NpawPlugin
import com.npaw.shared.extensions.Log
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.Request
import org.json.JSONArray

/**
 * The experiment variants assigned to a user, profile and device of an account, fetched from the
 * experiments service.
 */
class Experiment(
    private val accountCode: String,
    private val userId: String?,
    private val profileId: String?,
    private val deviceId: String?,
) {
    /**
     * Being volatile, a reader on another thread sees the whole new list as soon as fetch assigns
     * it. The list stays empty until a fetch succeeds.
     */
    @Volatile
    var variants: List<ExperimentVariant> = emptyList()
        private set

    private val disposed = AtomicBoolean(false)
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later fetches still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Fetches the variants; they replace the current ones when they arrive. */
    fun fetch() {
        if (disposed.get()) return
        scope.launch {
            try {
                // Null ids are left out. For example, with only accountCode and deviceId set there
                // are two entries, each turned into text by QueryStringEncoder and joined with &.
                val query = listOfNotNull(
                    "accountCode" to accountCode,
                    userId?.let { "userId" to it },
                    profileId?.let { "profileId" to it },
                    deviceId?.let { "deviceId" to it },
                ).toMap().entries.joinToString("&", transform = QueryStringEncoder)
                val request = Request.Builder().url("$EXPERIMENTS_URL?$query").get().build()
                // use closes the response. A null body ends this fetch and keeps the old variants.
                val body = NpawPlugin.httpClient.newCall(request).execute().use { it.body?.string() } ?: return@launch
                val json = JSONArray(body)
                val fetched = (0 until json.length()).map { i ->
                    val item = json.getJSONObject(i)
                    // variantPayload is optional. When present, each of its keys maps to its raw
                    // JSON value; when absent, the payload is null.
                    val payload = item.optJSONObject("variantPayload")
                    ExperimentVariant(
                        item.getString("experimentCode"),
                        item.getString("variantCode"),
                        payload?.let { p -> p.keys().asSequence().associateWith { p.get(it) } }
                    )
                }
                // A result that arrives after dispose is dropped.
                if (!disposed.get()) variants = fetched
            } catch (e: Exception) {
                // Any failure, such as a network error, a body that is not a JSON array, or a
                // missing code, is logged and leaves variants as they were.
                Log.core.warn("Could not fetch experiments: ${e.message}")
            }
        }
    }

    fun dispose() {
        // getAndSet makes dispose run only once.
        if (disposed.getAndSet(true)) return
        scope.cancel()
    }

    private companion object {
        const val EXPERIMENTS_URL = "https://experiments.example/variants"
    }
}
