/*
 * Pairs loaded channel details with a server time value.
 */
package com.valnolio.inthegametv.domain.model

data class LoadChannelPayload(val channelDetails: ChannelDetails, val currentServerTime: Long)
