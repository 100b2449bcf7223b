/*
 * Wraps a memory usage string as a priority-1 log entry whose sendToRemote is false; Gson nests it
 * under the annotated key.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.annotations.SerializedName

data class MemoryUsageWrapper(
    @SerializedName("android_MemoryUsage")
    val data: MemoryUsageData
): ILog {
    override val displayContent: ILogContent get() = data
    override val priority: Int get() = 1
    override val sendToRemote: Boolean get() = false
}
