package com.valnolio.inthegametv.domain.model

/**
 * Holds the last play time of one campaign for capping.
 */
data class CampaignCappingItem(
    val campaignId: String, // the campaign id being capped
    val lastTs: Long // the last timestamp when campaign played
)
