/*
 * Turns a request argument into an OkHttp body: a MyBody becomes JSON text from toJsonString, and
 * any other value becomes its toString as plain text. There is no public constructor, only the two
 * shared instances.
 */
package com.galneria.live.comun

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import retrofit2.Converter

internal class ScalarRequestBodyConverter<T : Any?> private constructor() : Converter<T, RequestBody> {
    override fun convert(value: T): RequestBody? {
        val rb: RequestBody?
        if(value is MyBody) {
            val jText = value.toJsonString()

            // A null JSON string produces a null body rather than an empty one.
            rb = if (jText == null) null
            else RequestBody.create(MEDIA_TYPE_JSON, jText)

        } else {
            // A null value becomes the four-character text "null", because Any?.toString() gives
            // that for null.
            rb =  RequestBody.create(MEDIA_TYPE, value.toString())
        }

        return rb
    }

    companion object {
        private val MEDIA_TYPE: MediaType? = "text/plain; charset=UTF-8".toMediaTypeOrNull()
        private val MEDIA_TYPE_JSON: MediaType? = "application/json; charset=UTF-8".toMediaTypeOrNull()
        val INSTANCE = ScalarRequestBodyConverter<Any?>()
        val MY_BODY_INSTANCE = ScalarRequestBodyConverter<MyBody?>()
    }
}
