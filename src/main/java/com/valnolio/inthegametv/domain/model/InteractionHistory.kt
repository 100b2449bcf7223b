/*
 * Pairs content with an optional id to form one history record.
 */
package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.ITGContent

data class InteractionHistory(val id: String?, val content: ITGContent)
