/*
 * Wraps the object gallery's state flows as an IFlexiWaitable; the getter hands back the list it
 * was built with, unchanged.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable

import kotlinx.coroutines.flow.StateFlow

class ObjectGalleryWaitables(
    private val objectGalleryMutexes: List<StateFlow<IFlexiWaitable.FlexiWaitableState>>
) : IFlexiWaitable {

    override val waitableStates: List<StateFlow<IFlexiWaitable.FlexiWaitableState>> get() =
        objectGalleryMutexes
}
