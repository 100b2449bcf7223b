/*
 * Builds on ITGBaseKalturaPlayerAdapter and adds only the controller state, which is always
 * reported as not fully visible.
 */
package com.valnolio.inthegametv.integration

import java.lang.ref.WeakReference

class ITGKalturaPlayerAdapter(
        delegate: WeakReference<ITGBasePlayerAdapterDelegate?> = WeakReference(null)
) : ITGBaseKalturaPlayerAdapter(delegate) {

    override val isControllerFullyVisible: Boolean
        get() = false
}
