/*
 * Creates a new thread-synchronized list for will-send request listeners each time it is invoked.
 */
package com.npaw.analytics.video

import java.util.Collections

internal object ArrayWillSendListenersFactory : () -> MutableList<WillSendRequestListener> {
    override fun invoke(): MutableList<WillSendRequestListener> {
        return Collections.synchronizedList(ArrayList<WillSendRequestListener>())
    }
}
