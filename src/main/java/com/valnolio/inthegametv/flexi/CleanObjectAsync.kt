/*
 * Turns one object component into a running exit animation. It starts the animation as an async
 * child of the given scope, so many objects can be mapped to Deferreds and awaited together.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class CleanObjectAsync(
    private val scope: CoroutineScope,
    private val renderer: FlexiRenderer
) : (FlexiObjectComponent) -> Deferred<Unit> {
    override operator fun invoke(objectView: FlexiObjectComponent): Deferred<Unit> {
        // A failure in the animation completes this Deferred with that exception and, under
        // async's rules, also reaches the scope's job.
        return scope.async {
            CleanAnimateOut(
                objectView = objectView,
                renderer = renderer
            ).run()
        }
    }
}
