/*
 * Mirrors a JSON action whose "class" key is read into classId, and converts it null-safely into a
 * domain FlexiAction, sorting the untyped value into a list or string variant.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction

/**
 * Flexi action response
 */
data class FlexiActionResponse(
    @SerializedName("class")
    val classId: String?,
    val type: String?,
    val value: Any?,
    val onClick: Boolean?
) {
    companion object {

        @Suppress("UNCHECKED_CAST")
        internal fun FlexiActionResponse?.toDomain(): FlexiAction? = when (this) {
            null -> null
            else -> FlexiAction(
                classId = classId,
                type = type,
                value = when (this.value) {
                    null -> null
                    is List<*> -> FlexiAction.FlexiActionValue.ListValue(this.value as List<String>)
                    else -> FlexiAction.FlexiActionValue.StringValue(this.value.toString())
                },
                onClick = this.onClick ?: true
            )
        }
    }
}
