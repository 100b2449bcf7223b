package com.valnolio.inthegametv.data.model

import com.valnolio.inthegametv.data.ChannelDetailsRemote
import com.valnolio.inthegametv.domain.model.LoadChannelPayload

/**
 * Data classes for decoding server responses
 */
data class LoadChannelPayloadResponse(
    val channelDetails: ChannelDetailsRemote,
    val currentServerTime: Long // Timestamp coming from the server
)   {
    companion object {
        /**
         * initTime is only forwarded to the channel-details mapping, while currentServerTime is
         * copied as received.
         */
        fun LoadChannelPayloadResponse.toDomain(initTime: Long): LoadChannelPayload {
            return LoadChannelPayload(
                channelDetails = with(ChannelDetailsRemote) { channelDetails.toDomain(initTime) },
                currentServerTime = currentServerTime
            )
        }
    }
}
