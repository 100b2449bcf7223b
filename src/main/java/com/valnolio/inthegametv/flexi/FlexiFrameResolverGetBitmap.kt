/*
 * Downloads a URL's body as bytes on the IO dispatcher using the plain client, and returns null
 * instead of throwing.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun FlexiFrameResolver.getBitmap(url: String): ByteArray? = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder()
            .url(url)
            .build()
        val response = client.newCall(request).execute()

        if (!response.isSuccessful) {
            response.close()
            return@withContext null
        }

        Logger.d(this@getBitmap.javaClass.simpleName, "getAndSaveBitmap saved")
        response.body?.bytes()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
