package com.valnolio.inthegametv.domain.model.logs

/**
 * The message of a failed VAST mapping, as it is sent in the log.
 */
data class AutoVastError(val error: String)
