package com.pm.auth.analytics

import android.util.Log

/** A parameter of an analytics event, written value first: `"Google" to "proveedor"`. */
infix fun String.to(name: String): Pair<String, String> = Pair(name, this)

/** Reports a login event with its parameters (name to value). */
fun analytics(event: String, vararg params: Pair<String, String>) {
    Log.d("analytics", "$event ${params.toMap()}")
}
