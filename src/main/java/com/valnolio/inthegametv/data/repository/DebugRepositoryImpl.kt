/*
 * Gathers debug data: it fetches version strings from three backend services for the current
 * environment, keeps an in-memory list of log lines that collectors observe as a StateFlow, and
 * queues ILog entries that are later sent as one JSON array by HTTP PUT. Version reads go through
 * executeCall and uploads go through executePutCall. Each of these builds a fresh OkHttp client
 * with the profiler interceptor. The logger mode is only stored and read back here. Queued logs
 * stay until uploadPendingLogs or clearPendingLogs empties them.
 */
package com.valnolio.inthegametv.data.repository

import com.google.gson.Gson
import com.localebro.okhttpprofiler.OkHttpProfilerInterceptor
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.network.onFixedHost
import com.valnolio.inthegametv.domain.model.logs.ILog
import com.valnolio.inthegametv.domain.model.logs.SystemErrorLog
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.utils.Logger
import java.nio.charset.Charset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class DebugRepositoryImpl : DebugRepository {


    /**
     * Each emission is a separate list; addLog swaps in a grown copy instead of mutating this one,
     * so lists already handed to collectors never change.
     */
    private val logsStateFlow = MutableStateFlow<List<String>>(emptyList())
    /**
     * Filled by addPendingRemoteLog and emptied as a whole by uploadPendingLogs or
     * clearPendingLogs.
     */
    private val pendingLogs = mutableListOf<ILog>()
    private val loggerMode = MutableStateFlow(LoggerMode.DISABLED)
    /**
     * Serialises addLog calls only; clearLogs writes the value directly without taking it.
     */
    private val logMutex = Mutex()

    /**
     * Puts the environment name in place of the #env placeholder, so envName "dev" turns
     * ".../#env/version" into ".../dev/version". Returns the raw body, or an empty string when
     * there is none.
     */
    override suspend fun getAdminAPIVersion(): String {
        return executeCall(
            ADMIN_VERSION_TEMPLATE.replace(
                ENV_PATH,
                LibraryModule.environment.envName
            )
        ) ?: ""
    }

    /**
     * Builds the URL the same way as the admin call, but the body must be a JSON object, and its
     * "version" string is returned. JSONObject throws if the body is not JSON or lacks that key. A
     * null body gives an empty string.
     */
    override suspend fun getOpenAPIVersion(): String {
        return executeCall(
            OPENAPI_VERSION_TEMPLATE.replace(
                ENV_PATH,
                LibraryModule.environment.envName
            )
        )?.let { JSONObject(it).getString("version") }
            ?: ""
    }

    /**
     * Reads the "version" field the same way as getOpenAPIVersion, but from the store template.
     */
    override suspend fun getStorketVersion(): String {
        return executeCall(
            STORKET_VERSION_TEMPLATE.replace(
                ENV_PATH,
                LibraryModule.environment.envName
            )
        )?.let { JSONObject(it).getString("version") } ?: ""
    }

    override fun observeLogs(): Flow<List<String>> {
        return logsStateFlow
    }

    override suspend fun addLog(logMessage: String) {
        logMutex.withLock {
            // For example, with ["a"] stored, adding "b" emits ["a","b"] while the earlier list
            // stays ["a"].
            logsStateFlow.update { current ->
                val logsList = current.toMutableList()
                logsList.add(logMessage)
                logsList
            }
        }
    }

    override fun clearLogs() {
        logsStateFlow.value = emptyList()
    }

    override fun addPendingRemoteLog(log: ILog) {
        pendingLogs.add(log)
    }

     /**
      * Only logs whose priority is in prioritySet are serialised, but the whole queue is cleared
      * after the call. Clearing happens whether or not the PUT succeeded, since executePutCall
      * turns errors into null. For example, queued priorities 1, 2 and 3 with the set {1,3} send
      * two logs and drop all three. When nothing matches, "[]" is sent.
      */
     override suspend fun uploadPendingLogs(prioritySet:Set<Int>) {
        if (pendingLogs.isNotEmpty()) {
            val postBody = Gson().toJson(pendingLogs.filter { prioritySet.contains(it.priority) })
            executePutCall(
                "https://events.vendor.example:3000/log",
                postBody
            )
            pendingLogs.clear()
        }
    }
     /**
      * Wraps the single message in a one-element JSON array of strings and leaves the pending
      * queue untouched.
      */
     override suspend fun uploadLog(message: String) {
        val postBody = Gson().toJson(listOf(message))
        executePutCall(
            "https://events.vendor.example:3000/log",
            postBody
        )
    }

    override fun clearPendingLogs() {
        pendingLogs.clear()
    }

    override fun setLoggerMode(loggerMode: LoggerMode) {
        this.loggerMode.value = loggerMode
    }

    override fun getLoggerMode(): LoggerMode {
        return loggerMode.value
    }

    /**
     * Makes a synchronous GET on the calling thread. Exceptions from execute propagate to the
     * caller, and the result is the body as a string, or null when the response has none.
     */
    private fun executeCall(url: String): String? {
        val okHttpclient = OkHttpClient()
            .newBuilder().addInterceptor(OkHttpProfilerInterceptor())
            .build()

        val request = Request.Builder()
            .url(url.onFixedHost())
            .build()

        val response = okHttpclient.newCall(request)
            .execute()

        return response.body?.string()
    }

    /**
     * Sends the body as JSON, encoded in the platform default charset. Any exception is printed,
     * logged as a SystemErrorLog through Logger.quickLog and turned into a null result.
     */
    private fun executePutCall(url: String, body: String): String? {
        return try {
            val okHttpclient = OkHttpClient()
                .newBuilder().addInterceptor(OkHttpProfilerInterceptor())
                .build()

            val request = Request.Builder()
                .url(url.onFixedHost())
                .put(body.toByteArray(Charset.defaultCharset())
                    .toRequestBody("application/json".toMediaTypeOrNull()))
                .build()

            val response = okHttpclient.newCall(request).execute()
            response.body?.string()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.quickLog(
                SystemErrorLog(
                    SystemErrorLog.ErrorData(
                        e.stackTraceToString()
                    )
                )
            )
            null
        }
    }

    private companion object {
        const val ADMIN_VERSION_TEMPLATE =
            "https://adminapi.vendor.example/#env/version"
        const val OPENAPI_VERSION_TEMPLATE =
            "https://openapi.vendor.example/#env/version"
        const val STORKET_VERSION_TEMPLATE =
            "https://store.vendor.example/#env/version"
        // Placeholder in the URL templates, replaced by the environment name
        const val ENV_PATH = "#env"
    }

    /**
     * Stored by setLoggerMode and read back by getLoggerMode; it starts as DISABLED.
     */
    enum class LoggerMode {
        DISABLED,
        PENDING,
        ENABLED
    }

}
