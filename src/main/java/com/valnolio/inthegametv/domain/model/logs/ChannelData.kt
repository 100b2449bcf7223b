/*
 * Carries channel details as log content for ChannelDataWrapper.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.valnolio.inthegametv.domain.model.ChannelDetails

data class ChannelData(val channelDetails: ChannelDetails) : ILogContent
