/*
 * Wraps AutoVastXmlData as a remote-bound, priority-2 log serialized under the android_mapping
 * key.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.annotations.SerializedName

data class AutoVastDataLog(@SerializedName("android_mapping") val data: AutoVastXmlData) : ILog {
    /**
     * Gson skips transient fields by default, so only the mapping data reaches the JSON.
     */
    @Transient
    override val sendToRemote = true

    @Transient
    override val priority = 2

    @Transient
    override val displayContent: ILogContent? = null
}
