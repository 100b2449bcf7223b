/*
 * Holds location details for a client, any of which may be absent.
 */
package com.valnolio.inthegametv.domain.model

data class GeoData(
    val city: String?,
    val country: String?,
    val countryCode: String?,
    val ip: String?,
    val region: String?,
    val regionCode: String?,
    val zip: String?
)
