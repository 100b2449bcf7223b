package com.npaw.core.consumers.nqs

import com.npaw.core.data.OfflineEvent
import com.npaw.core.util.extensions.CORE_MOSHI
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * An implementation of the abstract class NqsEventRequest that:
 * - uri path is the event name
 * - query parameters are the common parameters
 * - the method is post, that sends a json body with all events in the #dataEventList and applying the common parameters
 *
 * @property offlineEvent the offline event that contains the event data to be sent
 * @property onSuccessCallback the callback that executes when the event is sent successfully
 * @property onFailCallback the callback that executes when the event has failed to be sent
 */
class NqsOfflineEventRequest(
    private val offlineEvent: OfflineEvent,
    onSuccessCallback: () -> Unit = {},
    onFailCallback: (error: Throwable) -> Unit = {},
) : NqsEventRequest(
    event = offlineEvent,
    onSuccessCallback = onSuccessCallback,
    onFailCallback = onFailCallback,
) {
    override fun method(
        requestBuilder: Request.Builder,
        commonParameters: Map<String, String>,
    ) {
        val jsonMediaType = "application/json".toMediaTypeOrNull()
        // Later maps win on key clashes, so common parameters override the stored event data. The
        // four keys below always come from the stored event. For example, a data timemark "5" and
        // a common timemark "9" both give way to the event's unixTime.
        val dataEventList = offlineEvent.dataEventList.map { event ->
            (event.data + commonParameters) +
                    mapOf(
                        "request" to event.name.substringAfterLast("/"),
                        "unixtime" to event.unixTime.toString(),
                        "timemark" to event.unixTime.toString(),
                        "accountCode" to event.accountCode
                    )
        }
        // The body is a JSON array with one object per stored event, in dataEventList order.
        val postBody: RequestBody = CORE_MOSHI.adapter(List::class.java)
            .toJson(dataEventList).toRequestBody(jsonMediaType)

        requestBuilder.post(postBody)
    }

    // The same common parameters are sent in the query string and merged into every body entry.
    override fun queryParameters(commonParameters: Map<String, String>): Map<String, String> {
        return commonParameters
    }
}
