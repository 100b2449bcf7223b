/*
 * Pairs one VAST query with an optional suffix such as "start".
 */
package com.valnolio.inthegametv.flexi.domain.model

class AutomaticVastItem (
    val sourceSuffix: String?,
    val automaticVast: AutomaticVast
)
