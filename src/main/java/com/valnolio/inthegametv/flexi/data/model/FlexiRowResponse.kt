/*
 * Converts one parsed layout row, including its class, height, optional background and columns,
 * into the domain FlexiRow. It uses the companion extension converters of the background and
 * column responses.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiRow
import com.valnolio.inthegametv.flexi.data.model.FlexiBackgroundResponse.Companion.toRowDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiColumnResponse.Companion.toDomain

data class FlexiRowResponse(
    @SerializedName("class")
    val classId: String?,
    val height: String?,
    val background: FlexiBackgroundResponse?,
    val columns: List<FlexiColumnResponse>?
) {
    companion object {
        fun toDomain(row: FlexiRowResponse): FlexiRow {
            // The background goes through toRowDomain only when present and otherwise stays null.
            // Missing columns become an empty list, so FlexiRow never gets null columns.
            return FlexiRow(
                classId = row.classId,
                height = row.height,
                background = row.background?.let { it.toRowDomain() },
                columns = row.columns?.map { it.toDomain() } ?: emptyList()
            )
        }
    }
}
