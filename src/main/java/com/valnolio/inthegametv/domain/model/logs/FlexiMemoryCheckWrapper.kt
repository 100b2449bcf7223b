/*
 * Wraps a memory-check payload as a priority-1 log entry whose sendToRemote is false; Gson nests
 * the payload under the annotated JSON key.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.annotations.SerializedName

data class FlexiMemoryCheckWrapper(
    @SerializedName("android_flexiMemoryCheckData")
    val data: FlexiMemoryCheckData
): ILog {
    override val displayContent: ILogContent get() = data
    override val priority: Int get() = 1
    override val sendToRemote: Boolean get() = false
}
