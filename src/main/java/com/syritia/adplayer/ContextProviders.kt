/*
 * Wraps a Context as the SDK's ContextProvider, and builds the coroutine provider whose main,
 * default and io contexts are the standard Dispatchers.
 */
package com.syritia.adplayer

import android.content.Context
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayermp.utils.CoroutineContextProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi

internal fun Context.contextProvider(): ContextProvider = object : ContextProvider {
    override val context: Context = this@contextProvider
}

@OptIn(ExperimentalCoroutinesApi::class)
internal fun coroutineContextProvider(): CoroutineContextProvider = object : CoroutineContextProvider {
    override val main: CoroutineContext = Dispatchers.Main
    override val default: CoroutineContext = Dispatchers.Default
    override val io: CoroutineContext = Dispatchers.IO

    // Each call returns a new view of the default pool that never runs two of its tasks at once,
    // so work launched on it runs one task at a time.
    override fun newSingleThreadCoroutineContext(): CoroutineContext = Dispatchers.Default.limitedParallelism(1)
}
