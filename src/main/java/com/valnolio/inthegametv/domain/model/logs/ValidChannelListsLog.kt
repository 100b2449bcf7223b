/*
 * A remote log with priority 1 that serializes channel lists under android_init.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.annotations.SerializedName

data class ValidChannelListsLog(@SerializedName("android_init")val data: ValidChannelLists): ILog {
	/**
	 * Getter-only properties have no backing field, so Gson serializes only data.
	 */
	override val displayContent: ILogContent?
		get() = null
	override val sendToRemote: Boolean
		get() = true
	override val priority: Int
		get() = 1
}
