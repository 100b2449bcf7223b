/*
 * Contract for waitable Flexi components in which every member has an empty default, so
 * implementers override only what they use. The two proceed overloads differ only in the optional
 * mainObjectComponent parameter.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.mc.GifPlayer

interface IFlexiComponent<T> : IFlexiWaitable {
    fun onClosing() { }
    fun proceed(
        model: T,
        waitOnReady: Boolean,
        mainObjectComponent: FlexiObjectComponent? = null,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController,
    ) { }
    fun proceed(
        model: T,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController,
    ) { }
    fun proceedUpdate(model: T) { }

    fun refresh() {}

    /**
     * By default the component reports that it did not take focus.
     */
    suspend fun requestFlexiFocus(): Boolean {
        return false
    }
}
