/*
 * Carries a list of channel strings as log content.
 */
package com.valnolio.inthegametv.domain.model.logs

data class ValidChannelLists(val channels: List<String>) : ILogContent
