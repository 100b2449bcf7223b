/*
 * Downloads one remote font file over HTTP and writes it to a local path. It returns true only
 * when the whole body was saved. The URL comes from RemoteFontManager.prepareFontUrl, applied to
 * the file's path and the base URL. A non-success status, a missing body or any exception gives
 * false.
 */
package com.valnolio.inthegametv.utils

import com.valnolio.inthegametv.data.FontFile
import java.io.File
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

private class LoadFontInternalAction(
   private val fontFile: FontFile,
   private val fontLocalPath: String,
   private val baseUrl: String,
) : suspend CoroutineScope.() -> Boolean {
     override suspend fun invoke(scope: CoroutineScope): Boolean {
          Logger.v("RemoteFontManager","loadFontInternal $fontFile $fontLocalPath")
          return try {
               val client = OkHttpClient()
               val request = Request.Builder()
                    .url(RemoteFontManager.prepareFontUrl(fontFile.pathNotNull, baseUrl))
                    .build()
               Logger.v("RemoteFontManager","loadFontInternal request [$request]")
               // execute runs the request synchronously on the calling thread. response.use closes
               // the response on every path out of the block.
               val response = client.newCall(request).execute()
               response.use {
                    val sourceResult = response.body?.source()
                    if (response.isSuccessful && sourceResult != null) {
                         Logger.v("RemoteFontManager","loadFontInternal loaded, saving to $fontLocalPath")
                         val file = File(fontLocalPath)
                         val sink = file.sink().buffer()
                         try {
                              sink.use { it.writeAll(sourceResult) }
                         } catch (ex: Exception) {
                              file.delete()
                              throw ex
                         }
                         response.body?.close()
                         true
                    } else {
                         Logger.v("RemoteFontManager","loadFontInternal error ${response.code}")
                         false
                    }
               }
          } catch (ex: Exception) {
               ex.printStackTrace()
               false
          }
     }
}
