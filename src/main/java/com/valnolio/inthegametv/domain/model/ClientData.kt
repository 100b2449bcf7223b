package com.valnolio.inthegametv.domain.model

/***
 *
 *{
"type": "android",
"model": "AD-3240K",
"os": "11"
}
 *
 *
 * ***/

data class ClientData(
    val type: String,
    val model: String?,
    val os: String
)
