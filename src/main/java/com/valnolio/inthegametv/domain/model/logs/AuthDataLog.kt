/*
 * Wraps AuthData as a remote-bound, priority-1 log that Gson writes under the android_user key.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.annotations.SerializedName

data class AuthDataLog(@SerializedName("android_user") val data: AuthData) : ILog {
    /**
     * Getter-only properties have no backing field, so Gson leaves them out of the JSON.
     */
    override val sendToRemote: Boolean
        get() = true
    override val priority: Int
        get() = 1
    override val displayContent: ILogContent?
        get() = null
}
