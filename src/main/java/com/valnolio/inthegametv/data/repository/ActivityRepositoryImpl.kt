/*
 * Fetches activity data and submits view actions over the network, turning each call into a
 * suspend function. The three Retrofit-based methods ask the locator for the service on every
 * call, enqueue the request, and resume the coroutine once: with the mapped value on a 2xx
 * response with a body, or with an exception otherwise. The URL-based fetch skips Retrofit and
 * runs a blocking OkHttp call on the IO dispatcher through a lazily built client. Gson is only
 * used to parse non-String results in the generic helper.
 */
package com.valnolio.inthegametv.data.repository

import com.google.gson.Gson
import com.localebro.okhttpprofiler.OkHttpProfilerInterceptor
import com.valnolio.inthegametv.data.FlexiViewRequest
import com.valnolio.inthegametv.data.FlexiViewResult
import com.valnolio.inthegametv.data.model.SequenceExtendedResponse
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.SequenceExtended
import com.valnolio.inthegametv.domain.repository.ActivityRepository
import com.valnolio.inthegametv.domain.useCase.activity.AnswerData
import com.valnolio.inthegametv.flexi.data.model.FlexiResponse
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.network.ITGService
import com.valnolio.inthegametv.network.UserAgentInterceptor
import com.valnolio.inthegametv.utils.DateUtils.dateHeader
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.valnolio.inthegametv.data.model.SequenceExtendedResponse.Companion.toDomain

/**
 * The locator is a function rather than a service instance, so every request uses whatever service
 * it returns at that moment.
 */
class ActivityRepositoryImpl constructor(
    private val authorizedServiceLocator: () -> ITGService,
) : ActivityRepository {

    /**
     * Built on first use, so LibraryModule.enableLogs is read only once; changing the flag
     * afterwards does not rebuild the client.
     */
    private val client by lazy {
        if (LibraryModule.enableLogs) {
            OkHttpClient().newBuilder()
                .addInterceptor(OkHttpProfilerInterceptor())
                .addInterceptor(UserAgentInterceptor())
                .build()
        } else {
            OkHttpClient().newBuilder()
                .addInterceptor(UserAgentInterceptor())
                .build()
        }
    }

    /**
     * Only used by executeCall to parse non-String bodies.
     */
    private val gson = Gson()

    /**
     * suspendCoroutine does not cancel the enqueued call when the coroutine is cancelled; it stays
     * suspended until a callback fires. The body's content is ignored, but a null body still
     * fails.
     */
    override suspend fun submitFlexiViewAction(
        channelSlug: String,
        activityId: String,
    ): AnswerData<Unit> = suspendCoroutine { continuation ->
        authorizedServiceLocator()
            .submitFlexiViewAction(
                channelSlug,
                activityId,
                FlexiViewRequest(),
            ).enqueue(object : Callback<FlexiViewResult?> {
                override fun onResponse(call: Call<FlexiViewResult?>, response: Response<FlexiViewResult?>) {
                    if (response.isSuccessful) {
                        response.body()?.let {
                            // The result timestamp comes from the response's date header. If that
                            // yields null, the device clock in epoch milliseconds is used instead.
                            continuation.resume(AnswerData(response.dateHeader ?: Date().time, Unit))
                        } ?: continuation.resumeWithException(NullPointerException("Response body is null!"))
                    } else {
                        // The exception message is only the status code, so a 404 response
                        // surfaces as Exception("404").
                        continuation.resumeWithException(
                            Exception(
                                response.code().toString(),
                            ),
                        )
                    }
                }

                // Transport and conversion errors are passed through unchanged.
                override fun onFailure(call: Call<FlexiViewResult?>, t: Throwable) {
                    continuation.resumeWithException(t)
                }
            })
    }

    override suspend fun fetchSequence(id: String): SequenceExtended = suspendCoroutine { continuation ->
        authorizedServiceLocator()
            .getSequenceActivity(id)
            .enqueue(object : Callback<SequenceExtendedResponse?> {
                override fun onResponse(call: Call<SequenceExtendedResponse?>, response: Response<SequenceExtendedResponse?>) {
                    if (response.isSuccessful) {
                        response.body()?.let {
                            continuation.resume(it.toDomain())
                        } ?: continuation.resumeWithException(
                            NullPointerException("Response body is null!"),
                        )
                    } else {
                        continuation.resumeWithException(
                            Exception(
                                response.code().toString(),
                            ),
                        )
                    }
                }

                override fun onFailure(call: Call<SequenceExtendedResponse?>, t: Throwable) {
                    continuation.resumeWithException(t)
                }
            })
    }

    override suspend fun fetchFlexi(id: String): Flexi = suspendCoroutine { continuation ->
        authorizedServiceLocator()
            .getFlexiActivity(id)
            .enqueue(object : Callback<FlexiResponse?> {
                override fun onResponse(call: Call<FlexiResponse?>, response: Response<FlexiResponse?>) {
                    if (response.isSuccessful) {
                        response.body()?.let { FlexiResponse.toDomain(it) }?.let {
                            continuation.resume(it)
                        } ?: continuation.resumeWithException(NullPointerException("Response body is null!"))
                    } else {
                        continuation.resumeWithException(
                            Exception(
                                response.code().toString(),
                            ),
                        )
                    }
                }

                override fun onFailure(call: Call<FlexiResponse?>, t: Throwable) {
                    continuation.resumeWithException(t)
                }
            })
    }

    /**
     * T is reified, so the class check below is decided per call site. Example:
     * executeCall<String>(url) returns the raw text, while executeCall<Foo>(url) parses JSON into
     * Foo.
     */
    private suspend inline fun <reified T> executeCall(url: String): T {
        val request = Request.Builder().url(url)

        return withContext(Dispatchers.IO) {
            client.newCall(request.build()).execute().run {
                if (!isSuccessful) {
                    // Closing here releases the connection, because the failing response body is
                    // never read.
                    close()
                    throw IllegalStateException("Response gives $code")
                }
                // Strings are returned as-is, anything else is parsed from JSON
                if (T::class == String::class) {
                    body?.string() as T
                } else {
                    gson.fromJson(body?.string(), T::class.java)
                }
            }
        }
    }

    /**
     * Returns the raw response text without parsing. The blocking execute() runs on
     * Dispatchers.IO, so callers can use it from the main thread.
     */
    override suspend fun fetchFlexiByUrl(url: String): String {
        val request = Request.Builder().url(url)

        return withContext(Dispatchers.IO) {
            client.newCall(request.build()).execute().run {
                if (!isSuccessful) {
                    close()
                    // Example: an HTTP 500 becomes IllegalStateException("Response gives 500").
                    throw IllegalStateException("Response gives $code")
                }
                // string() reads the whole body into memory and closes it, which also releases the
                // connection.
                body?.string() as String
            }
        }
    }
}
