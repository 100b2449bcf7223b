/*
 * Declares the channel data calls: checkChannel takes nullable account and environment values and
 * yields strings, and loadChannel yields the payload for one channel slug.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.model.LoadChannelPayloadResponse

interface ChannelSource {
    suspend fun checkChannel(
        accountId: String?,
        env: String?,
    ): List<String>

    suspend fun loadChannel(
        accountId: String,
        channelSlug: String,
        language: String,
        extraDataSlugs: List<String>?,
        clientVars: String?,
    ): LoadChannelPayloadResponse
}
