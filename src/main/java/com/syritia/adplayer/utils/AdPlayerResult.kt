package com.syritia.adplayer.utils

import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.onFailure as onPlayerFailure
import com.syritia.adplayermp.utils.onSuccess as onPlayerSuccess

/**
 * The outcome of a public API call: the core's [PlayerResult], a success value or a failure error.
 */
typealias AdPlayerResult<T, E> = PlayerResult<T, E>

inline fun <T, E> AdPlayerResult<T, E>.onSuccess(action: (T) -> Unit): AdPlayerResult<T, E> = onPlayerSuccess(action)

inline fun <T, E> AdPlayerResult<T, E>.onFailure(action: (E) -> Unit): AdPlayerResult<T, E> = onPlayerFailure(action)
