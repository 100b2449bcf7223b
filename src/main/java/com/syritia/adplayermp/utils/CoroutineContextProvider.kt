package com.syritia.adplayermp.utils

import com.syritia.adplayermp.di.DiProvidable
import kotlin.coroutines.CoroutineContext

/**
 * The contexts the SDK runs its coroutines on (tests hand in their own).
 */
interface CoroutineContextProvider : DiProvidable {
    val main: CoroutineContext
    val default: CoroutineContext
    val io: CoroutineContext

    /** A context running one coroutine at a time, in order. */
    fun newSingleThreadCoroutineContext(): CoroutineContext
}
