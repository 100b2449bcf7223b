/*
 * Maps one Gson-parsed flexi record to the domain Flexi, or to null when the conversion fails. The
 * record carries a nested model as a JSON string in code, which is parsed again and converted. The
 * list overload runs the single-item converter on each entry.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.Flexi

data class FlexiResponse(
    val code: String,
    @SerializedName("id")
    val idVal: String?,
    @SerializedName("_id")
    val idAltVal: String?,
    val name: String,
    val points: FlexiPointsDataResponse,
    val subType: Int?
) {
    /**
     * Uses id when present, else _id, else an empty string. So a record with neither key still
     * converts, with a blank id.
     */
    private val id: String
        get() = idVal ?: idAltVal ?: ""

    companion object {
        fun toDomain(response: FlexiResponse): Flexi? {
            return try {
                // Parses code a second time as JSON. The !! turns a null model result into an
                // exception, so that case also falls to the catch.
                Flexi(
                    flexiModel = FlexiModelResponse.toDomain(Gson().fromJson(response.code, FlexiModelResponse::class.java))!!,
                    id = response.id,
                    name = response.name,
                    points = FlexiPointsDataResponse.toDomain(response.points),
                    subType = response.subType
                )
            } catch (e: Exception) {
                // Any exception, whether from parsing, the !! or the points conversion, is printed
                // and gives null, never thrown.
                e.printStackTrace()
                null
            }
        }

        /**
         * Records that fail are dropped, so the result can be shorter than the input; a null list
         * returns null.
         */
        fun toDomain(responses: List<FlexiResponse>?): List<Flexi>? = responses?.mapNotNull { toDomain(it) }
    }
}
