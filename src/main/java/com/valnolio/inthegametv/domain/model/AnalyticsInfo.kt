/*
 * Carries optional analytics context for one interaction; target and flexiSubType default to null.
 */
package com.valnolio.inthegametv.domain.model

data class AnalyticsInfo(
    val module: AnalyticsModule?,
    val moduleId: String?,
    val submodule : String?,
    val interactionMetadata: InteractionMetadata?,
    val target : String? = null,
    val flexiSubType : Int? = null
)
