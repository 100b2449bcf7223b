/*
 * Body of a fetch response, mapping the wire names __data and __meta.
 */
package com.valnolio.storket.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class StorketPayload(
    @SerializedName("__data") val data: List<JsonObject>,
    @SerializedName("__meta") val meta: Meta
)
