/*
 * Helpers shared by the section fragments. A section travels in the fragment's arguments under
 * ARG_SECCION, and its content is fetched as JSON and parsed into programs.
 */
package com.galneria.live.fragments

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.galneria.live.comun.baseUrl
import com.galneria.live.modelo.Program
import com.galneria.live.modelo.Seccion
import com.galneria.live.modelo.contentService
import com.google.gson.Gson
import com.pm.logs.log.Logger
import kotlinx.coroutines.launch

internal const val ARG_SECCION = "seccion"

internal fun <F : Fragment> F.withSeccion(seccion: Seccion): F =
    apply { arguments = Bundle().apply { putParcelable(ARG_SECCION, seccion) } }

/**
 * Throws if the fragment was not made through withSeccion, because requireArguments and the !!
 * both fail.
 */
internal val Fragment.seccion: Seccion
    get() = BundleCompat.getParcelable(requireArguments(), ARG_SECCION, Seccion::class.java)!!

/** The section's URL on the backend, for a web page. */
internal val Seccion.absoluteUrl: String
    get() = url?.takeIf { it.startsWith("http") } ?: (baseUrl.trimEnd('/') + "/" + url.orEmpty().trimStart('/'))

/** Loads the programs of a section from the backend and hands them to show. */
internal fun LifecycleOwner.loadPrograms(seccion: Seccion, show: (List<Program>) -> Unit) {
    // A section with no URL loads nothing, and show is never called.
    val url = seccion.url ?: return
    lifecycleScope.launch {
        try {
            // If the network call or the parse fails, the error is logged and show is skipped.
            show(Gson().fromJson(contentService.get(url), Array<Program>::class.java).toList())
        } catch (e: Exception) {
            Logger.log(e, "section ${seccion.titulo}")
        }
    }
}
