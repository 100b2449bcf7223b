/*
 * Maps a Gson-parsed video metadata payload, whose numbers arrive as strings, into the domain
 * FlexiVideoMetadata, filling each missing or unparseable field with a default.
 */
package com.valnolio.inthegametv.flexi.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.network.onFixedHost

@Keep
data class FlexiVideoMetadataResponse(
    @SerializedName("class")
    val classId: String?,
    val enable: Boolean?,
    val fps: String?,
    val width: String?,
    val height: String?,
    val baseUrl: String?
) {
    companion object {
        internal fun toDomain(response: FlexiVideoMetadataResponse?): FlexiVideoMetadata? {
            var flexiMetadata: FlexiVideoMetadata? = null

            // A null response returns null. Otherwise fps must parse and be at most 30, so "60" or
            // "abc" both become 22, while width and height fall back to 852 and 480 only when they
            // don't parse.
            response?.let {
                flexiMetadata = FlexiVideoMetadata(
                    classId = it.classId,
                    enabled = it.enable ?: false,
                    fps = it.fps?.toIntOrNull()?.takeIf { fps -> fps <= 30 } ?: 22,
                    width = it.width?.toIntOrNull() ?: 852,
                    height = it.height?.toIntOrNull() ?: 480,
                    baseUrl = it.baseUrl.takeIf { baseUrl -> !baseUrl.isNullOrEmpty() }
                        ?: LibraryModule.environment.mcURL
                        ?: "https://stream.vendor.example/".onFixedHost()
                )
            }

            return flexiMetadata
        }
    }
}
