/*
 * Reads and writes CustomData as a JSON object, using one delegate adapter per field, each
 * obtained from Moshi once at construction. While reading, a bitmask records which of the five
 * keys appeared. When all five were read it calls the plain constructor; otherwise it calls the
 * Kotlin defaults constructor, found by reflection and cached, so that absent fields get their
 * declared defaults. Writing always emits all five names in a fixed order.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

public class CustomDataJsonAdapter(moshi: Moshi) : JsonAdapter<CustomData>() {
    /**
     * Names are matched by position: indexes 0 to 4 here correspond to the when branches in
     * fromJson, so reordering one list means reordering the other.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("latencyProbe",
            "cdnBWEstimation", "bolina", "cdnTimeout", "options")

    private val latencyProbeSettingsAdapter: JsonAdapter<LatencyProbeSettings> =
            moshi.adapter(LatencyProbeSettings::class.java, emptySet(), "latencyProbeSettings")

    private val cdnBandwidthEstimationSettingsAdapter:
            JsonAdapter<CdnBandwidthEstimationSettings> =
            moshi.adapter(CdnBandwidthEstimationSettings::class.java, emptySet(),
            "cdnBandwidthEstimationSettings")

    private val bolinaSettingsAdapter: JsonAdapter<BolinaSettings> =
            moshi.adapter(BolinaSettings::class.java, emptySet(), "bolinaSettings")

    private val cdnTimeoutSettingsAdapter: JsonAdapter<CdnTimeoutSettings> =
            moshi.adapter(CdnTimeoutSettings::class.java, emptySet(), "cdnTimeoutSettings")

    private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "options")

    /**
     * Cached reflective constructor; if two threads race, both may look it up, and the last
     * assignment wins with the same constructor either way.
     */
    @Volatile
    private var constructorRef: Constructor<CustomData>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("CustomData").append(')')
    }

    override fun fromJson(reader: JsonReader): CustomData {
        // Starts with every bit set. Reading a field clears its bit, from 0x1 for latencyProbe up
        // to 0x10 for options, so a bit still set means that argument needs its default.
        var mask0 = -1
        var latencyProbeSettings: LatencyProbeSettings? = null
        var cdnBandwidthEstimationSettings: CdnBandwidthEstimationSettings? = null
        var bolinaSettings: BolinaSettings? = null
        var cdnTimeoutSettings: CdnTimeoutSettings? = null
        var options: Map<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the index into options for a known name, or -1 otherwise. A repeated key
            // overwrites the earlier value and clears a bit that is already clear.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a non-nullable settings block throws rather than
                    // falling back to the default; only an absent key gets the default.
                    latencyProbeSettings = latencyProbeSettingsAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("latencyProbeSettings", "latencyProbe",
                            reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    cdnBandwidthEstimationSettings = cdnBandwidthEstimationSettingsAdapter
                            .fromJson(reader) ?:
                            throw Util.unexpectedNull("cdnBandwidthEstimationSettings",
                            "cdnBWEstimation", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    bolinaSettings = bolinaSettingsAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("bolinaSettings", "bolina", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    cdnTimeoutSettings = cdnTimeoutSettingsAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("cdnTimeoutSettings", "cdnTimeout", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    // Unlike the other four fields, a JSON null here is accepted and stored as
                    // null.
                    options = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
                    // $mask is inverted
                    mask0 = mask0 and 0x10.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 has every bit set except the low five, meaning every key was read. For input
        // with only bolina and options, mask0 is -1 with 0x4 and 0x10 cleared, which is
        // 0xffffffeb, so the else branch runs.
        if (mask0 == 0xffffffe0.toInt()) {
            // All parameters are present, use fast constructor
            return CustomData(
                latencyProbeSettings = latencyProbeSettings as LatencyProbeSettings,
                        cdnBandwidthEstimationSettings =
                        cdnBandwidthEstimationSettings as CdnBandwidthEstimationSettings,
                        bolinaSettings = bolinaSettings as BolinaSettings,
                        cdnTimeoutSettings = cdnTimeoutSettings as CdnTimeoutSettings, options = options
            )
        } else {
            // At least one parameter has its default value, use constructor with defaults
            val localConstructor: Constructor<CustomData> = this.constructorRef ?:
                    CustomData::class.java.getDeclaredConstructor(LatencyProbeSettings::class.java,
                    CdnBandwidthEstimationSettings::class.java, BolinaSettings::class.java,
                    CdnTimeoutSettings::class.java, Map::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the synthetic constructor which arguments to replace with defaults,
            // and the trailing null fills its marker parameter. An empty object leaves mask0 at
            // -1, so all four settings blocks get their defaults and options stays null.
            return localConstructor.newInstance(
                latencyProbeSettings,
                cdnBandwidthEstimationSettings,
                bolinaSettings,
                cdnTimeoutSettings,
                options,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CustomData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latencyProbe")
        latencyProbeSettingsAdapter.toJson(writer, value_.latencyProbeSettings)
        writer.name("cdnBWEstimation")
        cdnBandwidthEstimationSettingsAdapter.toJson(writer, value_.cdnBandwidthEstimationSettings)
        writer.name("bolina")
        bolinaSettingsAdapter.toJson(writer, value_.bolinaSettings)
        writer.name("cdnTimeout")
        cdnTimeoutSettingsAdapter.toJson(writer, value_.cdnTimeoutSettings)
        // The name is written every time; when options is null, the writer's serializeNulls
        // setting decides whether the key appears in the output.
        writer.name("options")
        nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.options)
        writer.endObject()
    }
}
