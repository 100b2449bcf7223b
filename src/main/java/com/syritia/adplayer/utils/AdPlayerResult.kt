package com.syritia.adplayer.utils

/**
 * The outcome of a public API call: a [Success] value or a [Failure] error.
 */
sealed class AdPlayerResult<out T, out E> {
    data class Success<out T>(val value: T) : AdPlayerResult<T, Nothing>()
    data class Failure<out E>(val error: E) : AdPlayerResult<Nothing, E>()

    companion object {
        fun <T> success(value: T): AdPlayerResult<T, Nothing> = Success(value)
        fun <E> failure(error: E): AdPlayerResult<Nothing, E> = Failure(error)
    }
}

inline fun <T, E> AdPlayerResult<T, E>.onSuccess(action: (T) -> Unit): AdPlayerResult<T, E> {
    if (this is AdPlayerResult.Success) action(value)
    return this
}

inline fun <T, E> AdPlayerResult<T, E>.onFailure(action: (E) -> Unit): AdPlayerResult<T, E> {
    if (this is AdPlayerResult.Failure) action(error)
    return this
}
