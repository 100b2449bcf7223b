/*
 * Fetches channel data over Retrofit and turns its callback-based enqueue calls into suspending
 * functions. checkChannel uses a service created on each call and returns the channel field of
 * every entry. loadChannel asks the service supplied by baseServiceLocator for channel details and
 * pairs them with a timestamp. In both, a successful response with a body resumes with the result,
 * while a null body, a non-success status or a transport failure resumes with an exception.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.Channel
import com.valnolio.inthegametv.data.ChannelDetailsRemote
import com.valnolio.inthegametv.data.model.LoadChannelPayloadResponse
import com.valnolio.inthegametv.network.ITGChannelCheckService
import com.valnolio.inthegametv.network.ITGService
import com.valnolio.inthegametv.utils.DateUtils.dateHeader
import com.valnolio.inthegametv.utils.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The lambda is invoked on every loadChannel call, so each request uses whichever ITGService it
 * returns at that moment.
 */
class ChannelSourceImpl(
    private val baseServiceLocator: () -> ITGService
) : ChannelSource {

    override suspend fun checkChannel(
        accountId: String?,
        env: String?
    ): List<String> {
        return suspendCoroutine { cont ->
            ITGChannelCheckService.create().channelCheck(accountId, env).enqueue(object : Callback<List<Channel>> {
                override fun onResponse(call: Call<List<Channel>>, response: Response<List<Channel>>) {
                    if (response.isSuccessful) {
                        response.body()?.let { response ->
                            cont.resume(response.map { it.channel })
                        } ?: run {
                            cont.resumeWithException(NullPointerException("Body is null!"))
                        }
                    } else {
                        // The exception message is only the HTTP status code, for example "404".
                        cont.resumeWithException(Exception(response.code().toString()))
                    }
                }

                override fun onFailure(call: Call<List<Channel>>, t: Throwable) {
                    cont.resumeWithException(t)
                }
            })
        }
    }

    override suspend fun loadChannel(
        accountId: String,
        channelSlug: String,
        language: String,
        extraDataSlugs: List<String>?,
        clientVars: String?
    ): LoadChannelPayloadResponse {
        return suspendCoroutine { cont ->
            baseServiceLocator.invoke().getChannelDetails(
                channelSlug,
                accountId,
                language.uppercase(),
                extraDataSlugs,
                clientVars
            ).enqueue(object : Callback<ChannelDetailsRemote> {
                override fun onResponse(call: Call<ChannelDetailsRemote>, response: Response<ChannelDetailsRemote>) {
                    if (response.isSuccessful) {
                        response.body()?.let {
                            // The response's dateHeader is used when it is non-null; otherwise the
                            // device clock at the moment the response is handled is used.
                            val now = response.dateHeader ?: System.currentTimeMillis()
                            cont.resume(LoadChannelPayloadResponse(it, now))
                        } ?: run {
                            cont.resumeWithException(NullPointerException("Body is null!"))
                        }
                    } else {
                        Logger.e("ITGServiceManager", response.code().toString())
                        // Reading the error body is wrapped in runCatching, so a failed or absent
                        // read logs "none", and the exception below still carries the status code.
                        Logger.e("ITGServiceManager", response.errorBody()?.let { runCatching { it.string() }.getOrNull() } ?: "none")
                        cont.resumeWithException(Exception(response.code().toString()))
                    }
                }

                override fun onFailure(call: Call<ChannelDetailsRemote>, t: Throwable) {
                    Logger.e("ITGServiceManager", t.message ?: "")
                    cont.resumeWithException(t)
                }
            })
        }
    }
}
