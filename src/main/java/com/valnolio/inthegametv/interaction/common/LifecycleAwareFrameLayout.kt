/*
 * Frame layout that acts as its own LifecycleOwner, driven by window attachment instead of an
 * activity. Attaching moves the registry to RESUMED and detaching moves it to DESTROYED, which
 * cancels coroutines started through executeAsync on lifecycleScope. Because DESTROYED is final
 * for a LifecycleRegistry, a later attach swaps in a new registry before resuming.
 */
package com.valnolio.inthegametv.interaction.common

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class LifecycleAwareFrameLayout : FrameLayout, LifecycleOwner {

    /**
     * A var so that onAppear can replace it after a destroy.
     */
    private var lifecycleRegistry = LifecycleRegistry(this)

    constructor(context: Context) : super(context) {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAppear()
    }

    override fun onDetachedFromWindow() {
        // Marks the lifecycle destroyed before super detaches, so launched work is cancelled while
        // the view is still attached.
        onDisappear()
        super.onDetachedFromWindow()
    }

    override val lifecycle: Lifecycle get() {
        return lifecycleRegistry
    }

    /**
     * Work launched here stops when the view detaches; a re-attached view launches in a fresh
     * scope.
     */
    protected fun executeAsync(block: suspend CoroutineScope.() -> Unit) = lifecycleScope.launch(
        block = block
    )

    private fun onAppear() {
        if (lifecycleRegistry.currentState == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = LifecycleRegistry(this)
        }
        // Jumping from INITIALIZED straight to RESUMED lets the registry deliver the intermediate
        // create and start events to observers.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    private fun onDisappear() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }
}
