/*
 * Sends HTTP HEAD and GET requests through one shared OkHttp client, running each blocking call on
 * the IO dispatcher so callers can simply suspend. Each method builds a request, executes it
 * synchronously inside withContext, closes the response and reduces the outcome to a Boolean, a
 * string, null or nothing. Exceptions from building or executing a request are printed and turned
 * into false or null, or dropped, instead of reaching the caller.
 */
package com.valnolio.inthegametv.flexi.data

import com.localebro.okhttpprofiler.OkHttpProfilerInterceptor
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.INetworkCallExecutor
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class NetworkCallExecutorImpl : INetworkCallExecutor {
    /**
     * Built on the first request, so LibraryModule.enableLogs is read once at that moment and
     * later changes to it have no effect on this instance.
     */
    private val client by lazy {
        if (LibraryModule.enableLogs) {
            OkHttpClient().newBuilder()
                .addInterceptor(OkHttpProfilerInterceptor())
                .build()
        } else {
            OkHttpClient().newBuilder()
                .build()
        }
    }

    override suspend fun executeHead(url: String): Boolean {
        return try {
            val builder = Request.Builder()
                .url(url)
                .head()
                .build()

            // OkHttp treats codes 200 to 299 as successful, so a 404 or 500 gives false just like
            // a network error.
            withContext(Dispatchers.IO) {
                client
                    .newCall(builder)
                    .execute()
                    .use { it.isSuccessful }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override suspend fun executeHeadAndGetLastModified(url: String): String? {
        return try {
            val builder = Request.Builder()
                .url(url)
                .head()
                .build()

            withContext(Dispatchers.IO) {
                val response = client
                    .newCall(builder)
                    .execute()
                response.use {
                    if (response.isSuccessful) {
                        // A successful response without the header gives "" rather than null, so
                        // callers can tell a reachable resource with no date from a failed
                        // request.
                        response.headers["last-modified"] ?: ""
                    } else {
                        null
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override suspend fun executeGet(url: String): String? {
        return try {
            val builder = Request.Builder()
                .url(url)
                .build()

            withContext(Dispatchers.IO) {
                val response = client
                    .newCall(builder)
                    .execute()
                response.use {
                    // A 204 counts as successful in OkHttp but carries no body, so it is reported
                    // as null just like a failed request.
                    if (response.isSuccessful && response.code != HttpURLConnection.HTTP_NO_CONTENT) {
                        response.body?.string()
                    } else {
                        null
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override suspend fun executeGetNoResponse(url: String) {
        try {
            val builder = Request.Builder()
                .url(url)
                .build()

            withContext(Dispatchers.IO) {
                // Closing the unread response frees its connection for reuse; the status code is
                // ignored.
                client
                    .newCall(builder)
                    .execute()
                    .close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
