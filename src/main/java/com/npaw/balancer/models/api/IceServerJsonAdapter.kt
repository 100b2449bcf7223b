/*
 * Converts IceServer values to and from JSON objects with Moshi, using the keys "urls", "username"
 * and "password". fromJson matches each key against a fixed option table and hands each value to a
 * list-of-strings adapter or a nullable-string adapter. It skips unknown keys and builds the
 * IceServer only after the object closes. toJson writes all three names in a fixed order, null
 * credentials included.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class IceServerJsonAdapter(moshi: Moshi) : JsonAdapter<IceServer>() {
    /**
     * Option indexes 0, 1 and 2 follow this order, and the when in fromJson depends on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("urls", "username", "password")
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "urls")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "username")

    override fun toString(): String = "GeneratedJsonAdapter(IceServer)"

    override fun fromJson(reader: JsonReader): IceServer {
        reader.beginObject()
        var urls: List<String>? = null
        var username: String? = null
        var password: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for urls fails at once, while an absent urls key fails only after
                // the whole object has been read.
                0 -> urls = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("urls", "urls", reader)

                1 -> username = nullableStringAdapter.fromJson(reader)
                2 -> password = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys give -1 and are skipped together with their values, so extra
                    // fields don't break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return IceServer(
            urls = urls ?: throw Util.missingProperty("urls", "urls", reader),
            username = username,
            password = password
        )
    }

    override fun toJson(writer: JsonWriter, value_: IceServer?) {
        if (value_ == null) {
            // Null is rejected here, so callers must wrap the adapter with nullSafe to write null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("urls")
        listOfStringAdapter.toJson(writer, value_.urls)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value_.username)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value_.password)
        writer.endObject()
    }
}
