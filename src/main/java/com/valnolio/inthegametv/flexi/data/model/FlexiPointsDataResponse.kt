/*
 * Maps the engage and view parts of a points payload into FlexiPointsData.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.valnolio.inthegametv.flexi.domain.model.FlexiPointsData
import com.valnolio.inthegametv.flexi.data.model.FlexiEngageResponse.Companion.toDomain

data class FlexiPointsDataResponse(
    val engage: FlexiEngageResponse?,
    val view: FlexiViewResponse?
) {
    companion object {
        /**
         * Each part stays null when missing, so the result is always created, even for an empty
         * payload.
         */
        fun toDomain(response: FlexiPointsDataResponse): FlexiPointsData =
            FlexiPointsData(
                engage = response.engage?.let { it.toDomain() },
                view = response.view?.let { FlexiViewResponse.toDomain(it) }
            )
    }
}
