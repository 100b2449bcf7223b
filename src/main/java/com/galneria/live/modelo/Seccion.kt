package com.galneria.live.modelo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A section of the home screen: its tab title and the URL of its content (relative to the
 * backend). flag marks the section whose page is showing.
 */
@Parcelize
data class Seccion(
    var titulo: String? = null,
    var url: String? = null,
    var firebase_screen: String? = null,
    var firebase_seccion: String? = null,
    var flag: Boolean = false,
) : Parcelable {

    /** The navigation event's parameters; empty when the section names no screen. */
    fun formatoFirebase(): Map<String, String> {
        val screen = firebase_screen?.takeIf { it.isNotBlank() } ?: return emptyMap()
        return buildMap {
            put("firebaseScreen", screen)
            firebase_seccion?.takeIf { it.isNotBlank() }?.let { put("seccion", it) }
        }
    }
}
