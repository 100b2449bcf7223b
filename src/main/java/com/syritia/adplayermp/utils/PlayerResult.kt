/*
 * Result type and chaining helpers. Success and Failure fill the other type parameter with
 * Nothing, so covariance lets them fit any PlayerResult<T, E>.
 */
package com.syritia.adplayermp.utils

/**
 * The outcome of an operation: a [Success] value or a [Failure] error.
 */
sealed class PlayerResult<out T, out E> {
    data class Success<out T>(val value: T) : PlayerResult<T, Nothing>()
    data class Failure<out E>(val error: E) : PlayerResult<Nothing, E>()

    companion object {
        fun <T> success(value: T): PlayerResult<T, Nothing> = Success(value)
        fun <E> failure(error: E): PlayerResult<Nothing, E> = Failure(error)
    }
}

/**
 * Runs the action only on Success and returns the same result. This lets result.onSuccess
 * {...}.onFailure {...} chain, with exactly one of the two blocks running.
 */
inline fun <T, E> PlayerResult<T, E>.onSuccess(action: (T) -> Unit): PlayerResult<T, E> {
    if (this is PlayerResult.Success) action(value)
    return this
}

inline fun <T, E> PlayerResult<T, E>.onFailure(action: (E) -> Unit): PlayerResult<T, E> {
    if (this is PlayerResult.Failure) action(error)
    return this
}

/**
 * Suspending variants, for actions that themselves suspend, with the same chaining behaviour.
 */
suspend fun <T, E> PlayerResult<T, E>.onSuccessSuspend(action: suspend (T) -> Unit): PlayerResult<T, E> {
    if (this is PlayerResult.Success) action(value)
    return this
}

suspend fun <T, E> PlayerResult<T, E>.onFailureSuspend(action: suspend (E) -> Unit): PlayerResult<T, E> {
    if (this is PlayerResult.Failure) action(error)
    return this
}
