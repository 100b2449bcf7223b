package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.data.model.FlexiVideoMetadataResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiLaunchBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiObjectBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiRowBackground

/**
 * Response model for background configuration
 */
data class FlexiBackgroundResponse(
    @SerializedName("class")
    val classId: String?,
    val image: String?,
    val color: String?,
    val opacity: String?,
    val frames: FlexiVideoMetadataResponse?
) {
    /**
     * Which mapper to call depends only on the domain type the caller needs. The field mapping is
     * the same in all four, so a new field must be added to every one of them to keep the types in
     * step.
     */
    companion object {
        /**
         * Maps FlexiBackgroundResponse to FlexiBackground domain model
         */
        fun FlexiBackgroundResponse.toDomain(): FlexiBackground {
            // classId comes from the JSON key "class". Any of the string fields may be null, and a
            // null is passed through unchanged rather than replaced with a default.
            return FlexiBackground(
                classId = classId,
                image = image,
                color = color,
                opacity = opacity,
                frames = FlexiVideoMetadataResponse.toDomain(frames)
            )
        }

        /**
         * Maps FlexiBackgroundResponse to FlexiRowBackground domain model
         */
        fun FlexiBackgroundResponse.toRowDomain(): FlexiRowBackground {
            return FlexiRowBackground(
                classId = classId,
                image = image,
                color = color,
                opacity = opacity,
                frames = FlexiVideoMetadataResponse.toDomain(frames)
            )
        }

        /**
         * Maps FlexiBackgroundResponse to FlexiObjectBackground domain model
         */
        fun FlexiBackgroundResponse.toObjectDomain(): FlexiObjectBackground {
            return FlexiObjectBackground(
                classId = classId,
                image = image,
                color = color,
                opacity = opacity,
                frames = FlexiVideoMetadataResponse.toDomain(frames)
            )
        }

        /**
         * Maps FlexiBackgroundResponse to FlexiLaunchBackground domain model
         */
        fun FlexiBackgroundResponse.toLaunchDomain(): FlexiLaunchBackground {
            return FlexiLaunchBackground(
                classId = classId,
                image = image,
                color = color,
                opacity = opacity,
                frames = FlexiVideoMetadataResponse.toDomain(frames)
            )
        }
    }
}
