/*
 * Runs a request on the IO dispatcher through the token client or the plain client. It returns
 * nothing and throws when the status is not successful.
 */
package com.valnolio.inthegametv.flexi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun FlexiFrameResolver.executePostResponse(
    useITGToken: Boolean,
    request: Request
) {
    withContext(Dispatchers.IO) {
        val okHttpClient = if (useITGToken) authClient else client
        val response = okHttpClient.newCall(request).execute()

        // The body is never read, and use closes the response even when the throw below fires.
        response.use {
            if (!response.isSuccessful) {
                throw IllegalStateException("Not successful response")
            }
        }
    }
}
