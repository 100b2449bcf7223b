package com.norvira.internal

import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager

/**
 * A ViewGroupManager that creates a FrameLayout which removes IME (keyboard) insets
 * from the window insets it receives.
 */
internal class WindowInsetsViewManager : ViewGroupManager<FrameLayout>() {

    /**
     * React Native uses this name to find the native view, so the JavaScript side must use the
     * same string.
     */
    override fun getName(): String {
        return "RNCWindowInsetsView"
    }

    override fun createViewInstance(context: ThemedReactContext): FrameLayout {
        val frameLayout = FrameLayout(context)
        // Set up inset handling to prevent keyboard padding
        ViewCompat.setOnApplyWindowInsetsListener(frameLayout) { _, windowInsets ->
            val insetsBuilder = WindowInsetsCompat.Builder(windowInsets)
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
            // Only IME insets are zeroed. Children get no keyboard padding, and the other inset
            // types pass through unchanged.
            // The returned insets are the ones passed on to the children.
            insetsBuilder.build()
        }

        return frameLayout
    }
}
