package com.galneria.live.comun

import android.net.Uri
import com.google.firebase.messaging.RemoteMessage

/**
 * The URI that a push message opens the app with: galneria://notification with the message's data
 * as query parameters (sorted by key), e.g. galneria://notification?seccion=Noticias&source=app.
 */
fun generateUri(message: RemoteMessage): Uri =
    Uri.Builder().scheme("galneria").authority("notification").apply {
        message.data.toSortedMap().forEach { (key, value) -> appendQueryParameter(key, value) }
    }.build()
