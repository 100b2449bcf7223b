package com.galneria.live.comun

import android.app.PendingIntent
import android.net.Uri

/** What the push service leaves for the Insider notifications to read. */
object InsiderNotificationsObject {
    /** The last message asked to be mutable ("mutable-content" = "1"). */
    var mutableContent = false

    /** The app is in use: an Insider message keeps the app's own intent. */
    var usingApp = false

    var originalPendingIntent: PendingIntent? = null

    /** The URI made from the last message. */
    var uriInfoInsiderNotification: Uri? = null
}
