/*
 * Wraps ChannelData as a remote-bound, priority-1 log keyed android_getChannel; its getter-only
 * flags have no backing field for Gson.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.annotations.SerializedName

data class ChannelDataWrapper(@SerializedName("android_getChannel") val data: ChannelData) : ILog {
    override val sendToRemote: Boolean
        get() = true
    override val priority: Int
        get() = 1
    override val displayContent: ILogContent?
        get() = null
}
