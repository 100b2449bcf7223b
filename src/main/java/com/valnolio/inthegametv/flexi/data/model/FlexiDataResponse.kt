package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.JsonElement
import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiMappingSource
import com.valnolio.inthegametv.flexi.domain.model.FlexiData
import com.valnolio.inthegametv.flexi.domain.model.FlexiMappingDestination
import com.valnolio.inthegametv.flexi.domain.model.FlexiMappingItem
import com.valnolio.inthegametv.flexi.domain.model.FlexiMappingSource
import com.valnolio.inthegametv.flexi.domain.model.FlexiMappingSources
import com.valnolio.inthegametv.flexi.domain.model.FlexiPath

/**
 * Response model for flexi data configuration
 */
data class FlexiDataResponse(
    val sourceUrl: String?,
    val sourceType: String?,
    val mapping: Map<String, Any>?,
    val path: JsonElement?
) {
    companion object {

        /**
         * These are the only plain-string mapping values accepted. Any other string value leaves
         * its entry without sources, so the entry is dropped.
         */
        private val autoMappingList =
            listOf("{vast.video.value}", "{vast.video.duration}", "{vast.video.analytics}", "{vast.video.clickThrough}")

        /**
         * Maps FlexiDataResponse to FlexiData domain model
         */
        fun FlexiDataResponse?.toDomain(): FlexiData? {
            // A null sourceUrl makes the !! below throw, which is caught here. A path array
            // holding a non-primitive element makes asString throw and is caught the same way.
            // Either case returns null for the whole FlexiData, not a partial object. A missing
            // sourceType becomes "XML", and a missing mapping becomes an empty list.
            return try {
                this?.run {
                    FlexiData(
                        sourceUrl = sourceUrl!!,
                        sourceType = sourceType ?: "XML",
                        mapping =  mapping.toDomain() ?: emptyList(),
                        path = path?.parsePath()
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * A single JSON string becomes one FlexiMappingSource. An array such as ["a.b", "c"]
         * becomes one FlexiMappingSources holding two paths. An object or JSON null gives no path.
         */
        private fun JsonElement.parsePath(): BaseFlexiMappingSource? {
            return when {
                this.isJsonPrimitive -> {
                    FlexiMappingSource(
                        paths = FlexiPath(this.asString)
                    )
                }

                this.isJsonArray -> {
                    val paths = this.asJsonArray.map { FlexiPath(it.asString) }
                    FlexiMappingSources(
                        paths = paths
                    )
                }

                else -> null
            }

        }

        /**
         * Failures are caught per entry, so one bad entry is dropped while the rest are kept. A
         * null map gives null, which the caller turns into an empty list.
         */
        private fun Map<String, Any>?.toDomain(): List<FlexiMappingItem>? {
            return this?.mapNotNull {
                val key = it.key
                val value = it.value
                try {
                    val destination = key.toDestination()
                    val sources = when {
                        // Each inner non-empty list becomes one FlexiMappingSources, and other
                        // items are skipped. For example, [["a.b", "c"], []] yields a single
                        // FlexiMappingSources with paths "a.b" and "c". Non-string items are
                        // converted to their text form through string interpolation.
                        value is List<*> && value.isNotEmpty() -> {
                            value.mapNotNull { flexiPathString ->
                                if (flexiPathString is List<*> && flexiPathString.isNotEmpty()) {
                                    val paths = flexiPathString.map { "$it".toFlexiPaths() }
                                    FlexiMappingSources(paths)
                                } else null
                            }
                        }

                        value is String && autoMappingList.contains(value) -> {
                            listOf(
                                FlexiMappingSource(
                                    paths = FlexiPath(value)
                                )
                            )
                        }

                        else -> null
                    }
                    // Entries without any usable source are dropped
                    if (!sources.isNullOrEmpty()) {
                        FlexiMappingItem(
                            destination = destination,
                            source = sources
                        )
                    } else null
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }

        /**
         * "title.text.value" gives classId "title" and segments ["text", "value"]. A key with no
         * dot, such as "title", gives segments as an empty list.
         */
        private fun String.toDestination() =
            this.split(".").let { destination ->
                FlexiMappingDestination(
                    classId = destination[0],
                    segments = destination.drop(1),
                )
            }

        private fun String.toFlexiPaths() = FlexiPath(this)
    }
}
