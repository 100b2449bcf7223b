/*
 * Declares suspending resolution of a flexi model against named variables, returning the model
 * with an optional duration, or null.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.flexi.domain.model.FlexiModel

interface IFlexiMappingResolver {
    data class FlexiResolved(val model: FlexiModel, val duration: Int?)

    suspend fun resolveMapping(flexiModel: FlexiModel, vars: Map<String, Any?>): FlexiResolved?



}
