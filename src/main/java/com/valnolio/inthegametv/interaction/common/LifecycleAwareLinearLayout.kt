package com.valnolio.inthegametv.interaction.common

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Linearlayout implementation, subscribing to events and triggering job execution
 * @see LinearLayout
 * @see LifecycleOwner
 * @constructor create instance
 * @property lifecycleRegistry LifecycleRegistry
 */
abstract class LifecycleAwareLinearLayout : LinearLayout, LifecycleOwner {
    private var lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    /**
     * @see LinearLayout.LinearLayout
     * @param context Context?
     */
    constructor(context: Context?) : super(context) {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    /**
     * @see LinearLayout.LinearLayout
     * @param context Context?
     * @param attrs AttributeSet?
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    /**
     * @see LinearLayout.LinearLayout
     * @param context Context?
     * @param attrs AttributeSet?
     * @param defStyleAttr Int
     */
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    /**
     * Attaching moves the lifecycle straight to RESUMED. This happens after super, so observers
     * run with the view already attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAppear()
    }

    /**
     * Detaching moves the lifecycle to DESTROYED, which cancels every job started through
     * executeAsync. It runs before super so those jobs stop while the view is still attached.
     */
    override fun onDetachedFromWindow() {
        onDisappear()
        super.onDetachedFromWindow()
    }

    override val lifecycle: Lifecycle get() {
        return lifecycleRegistry
    }

    /**
     * Launches the block in the lifecycle scope of this view
     * @param block Suspend function
     * @return Job
     */
    protected fun executeAsync(block: suspend CoroutineScope.() -> Unit) = lifecycleScope.launch {
        // Runs in lifecycleScope, so the block is cancelled on detach. The returned Job can also
        // cancel it earlier.
        block()
    }

    private fun onAppear() {
        if (lifecycleRegistry.currentState == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = LifecycleRegistry(this)
        }
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    private fun onDisappear() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }
}
