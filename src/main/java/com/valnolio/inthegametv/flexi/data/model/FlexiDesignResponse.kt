package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.data.model.FlexiBackgroundResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiBorderResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiFontResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiDesign
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumnKind
import com.valnolio.inthegametv.flexi.domain.model.FlexiDesignBasic
import com.valnolio.inthegametv.flexi.domain.model.FlexiDesignFocusable

/**
 * Every field is nullable because any JSON key may be absent. SerializedName maps "class" (a
 * Kotlin keyword) and "object-fit" (a hyphenated key) onto valid property names.
 */
data class FlexiDesignResponse(
    @SerializedName("class") val classId: String?,
    val font: FlexiFontResponse?,
    val background: FlexiBackgroundResponse?,
    val border: FlexiBorderResponse?,
    val progressBarBackground: FlexiBackgroundResponse?,
    val focused: FlexiDesignResponse?,
    val unfocused: FlexiDesignResponse?,
    val selected: FlexiDesignResponse?,
    @SerializedName("object-fit") val objectFit: Boolean?,
    val type: String?,
) {
    companion object {
        @Suppress("ComplexMethod")
        fun FlexiDesignResponse.toDomain(
            flexiColumnKind: FlexiColumnKind,
        ): BaseFlexiDesign =
            if (flexiColumnKind.isFocusable) {
                // On this branch only classId is taken from the top level; the top-level font,
                // background, border, progressBarBackground, objectFit and type are ignored.
                FlexiDesignFocusable(
                    classId = classId,
                    focused = this.focused.toDomainBasic(),
                    unfocused = this.unfocused.toDomainBasic(),
                    selected = this.selected.toDomainBasic(),
                )
            } else {
                FlexiDesignBasic(
                    classId = classId,
                    font = font?.toDomain(),
                    background = background?.toDomain(),
                    border = border?.toDomain(),
                    progressBarBackground = progressBarBackground?.toDomain(),
                    objectFit = objectFit,
                    type = type,
                )
            }

        /**
         * A null state yields null. A nested state's own focused, unfocused and selected designs
         * are never read, and its type is not passed on.
         */
        private fun FlexiDesignResponse?.toDomainBasic(): FlexiDesignBasic? =
            this?.run {
                FlexiDesignBasic(
                    classId = classId,
                    font = font?.toDomain(),
                    background = background?.toDomain(),
                    border = border?.toDomain(),
                    progressBarBackground = progressBarBackground?.toDomain(),
                    objectFit = objectFit,
                )
            }
    }
}
