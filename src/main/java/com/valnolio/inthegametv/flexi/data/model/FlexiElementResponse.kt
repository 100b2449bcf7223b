package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumnKind
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.data.model.FlexiActionResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiAnalyticsResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiDesignResponse.Companion.toDomain

/**
 * Element response model
 */
data class FlexiElementResponse(
    @SerializedName("class")
    val classId: String?,
    val type: String?,
    val value: String?,
    val placeholder: String?,
    val sound: String?,
    val loop: Boolean?,
    val actions: List<FlexiActionResponse>?,
    val rect: FlexiVideoRectResponse?,
    val designs: FlexiDesignResponse?,
    val analytics: Any?, // Can be VideoAnalytics or regular Analytics
    val pollTemplate: PollTemplateResponse?,
    val quizTemplate: QuizTemplateResponse?,
    val timerTemplate: List<FlexiElementResponse>?,
    val frames: FlexiVideoMetadataResponse?
) {
    companion object {
        /**
         * The type string decides which analytics field is filled. "video" fills only
         * videoAnalytics, and label, image or qrcode fill only analytics. Any other type, or a
         * null type, leaves both null. The "video" check is case-sensitive while the other three
         * ignore case, so a type of "Video" gets neither.
         */
        fun FlexiElementResponse.toDomain(): FlexiElement {
            return FlexiElement(
                classId = classId,
                typeAsString = type,
                value = value?.trim(),
                placeholder = placeholder,
                sound = sound,
                loop = loop ?: false,
                actions = actions?.mapNotNull { it.toDomain() } ?: emptyList(),
                rect = rect?.let { FlexiVideoRectResponse.toDomain(it) },
                designs = designs?.let { 
                    // A null type is passed on as an empty string, so the column kind is always
                    // looked up with a non-null value.
                    it.toDomain(FlexiColumnKind.asColumnType(type ?: ""))
                },
                videoAnalytics = if (type == "video") {
                    // If the payload cannot be read as video analytics, the parse helper returns
                    // null and videoAnalytics stays null instead of throwing.
                    analytics?.let { parseAsVideoAnalytics(it) }?.let {
                        FlexiVideoAnalyticsResponse.toDomain(it)
                    }
                } else null,
                timerTemplate = timerTemplate?.map { it.toDomain() },
                frames = FlexiVideoMetadataResponse.toDomain(frames),
                // Plain analytics apply only to label, image and qrcode elements (case-insensitive)
                analytics = if (type?.contentEquals("label", ignoreCase = true) == true ||
                    type?.contentEquals("image", ignoreCase = true) == true ||
                    type?.contentEquals("qrcode", ignoreCase = true) == true
                ) {
                    // As with video analytics, a failed conversion gives null here rather than an
                    // exception.
                    analytics?.let { parseAsAnalytics(it) }?.let {
                        it.toDomain()
                    }
                } else null
            )
        }

        /**
         * Because analytics is typed Any, Gson leaves it as generic objects, usually maps. Writing
         * it back to JSON and reading that into the target class gives it a typed shape.
         */
        private fun parseAsVideoAnalytics(analytics: Any): FlexiVideoAnalyticsResponse? {
            return try {
                val gson = Gson()
                val json = gson.toJson(analytics)
                // Keys missing from the JSON keep whatever default Gson gives the class's fields.
                // Any exception in the round trip is swallowed and yields null.
                gson.fromJson(json, FlexiVideoAnalyticsResponse::class.java)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Does the same JSON round trip as parseAsVideoAnalytics, but targets the plain analytics
         * response class.
         */
        private fun parseAsAnalytics(analytics: Any): FlexiAnalyticsResponse? {
            return try {
                val gson = Gson()
                val json = gson.toJson(analytics)
                gson.fromJson(json, FlexiAnalyticsResponse::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
