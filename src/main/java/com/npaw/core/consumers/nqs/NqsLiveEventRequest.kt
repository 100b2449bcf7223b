/*
 * Turns one live DataEvent into an OkHttp request for NQS by filling in the method and
 * query-parameter hooks it overrides from NqsEventRequest, both of which receive the common
 * parameters.
 */
package com.npaw.core.consumers.nqs

import com.npaw.core.data.DataEvent
import com.npaw.core.util.extensions.CORE_MOSHI
import com.npaw.shared.core.HttpMethod
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A live event: with GET its params go in the query string after the common parameters; with POST
 * they go as a JSON body.
 */
class NqsLiveEventRequest(
    private val dataEvent: DataEvent,
    private val httpMethod: HttpMethod,
    onSuccessCallback: () -> Unit = {},
    onFailCallback: (error: Throwable) -> Unit = {},
) : NqsEventRequest(dataEvent, onSuccessCallback, onFailCallback) {

    override fun method(requestBuilder: Request.Builder, commonParameters: Map<String, String>) {
        when (httpMethod) {
            HttpMethod.GET -> requestBuilder.get()
            // With POST the body is the event data merged with the common parameters, the common
            // value winning on a shared key, while the query then carries only the common
            // parameters.
            HttpMethod.POST -> requestBuilder.post(
                CORE_MOSHI.adapter(Map::class.java).toJson(dataEvent.data + commonParameters)
                    .toRequestBody("application/json".toMediaTypeOrNull())
            )
        }
    }

    // With GET, event keys already among the common parameters are dropped so the common value
    // stays: data {a=1, t=5} with common {t=9} gives {t=9, a=1}.
    override fun queryParameters(commonParameters: Map<String, String>): Map<String, String> =
        if (httpMethod == HttpMethod.GET) commonParameters + (dataEvent.data - commonParameters.keys) else commonParameters
}
