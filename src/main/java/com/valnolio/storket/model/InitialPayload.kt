/*
 * Root of the init response; Gson reads its meta object.
 */
package com.valnolio.storket.model

data class InitialPayload(
    val meta: InitialMeta
)
