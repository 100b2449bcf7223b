/*
 * Holds a geolocation response whose fields may all be null, and copies it field for field into
 * the domain GeoData, passing any null through unchanged.
 */
package com.valnolio.inthegametv.data.model

import com.valnolio.inthegametv.domain.model.GeoData

data class GeoResponse(
    val city: String?,
    val country: String?,
    val countryCode: String?,
    val ip: String?,
    val region: String?,
    val regionCode: String?,
    val zip: String?
) {

    companion object {
        /**
         * Declared inside the companion, so callers outside the class need the companion as
         * receiver, as the with(...) calls in the sibling mappers show.
         */
        fun GeoResponse.toDomain(): GeoData {
            return GeoData(
                city = city,
                country = country,
                countryCode = countryCode,
                ip = ip,
                region = region,
                regionCode = regionCode,
                zip = zip
            )
        }
    }
}
