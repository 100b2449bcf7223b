/*
 * Shows a section's web page in a WebView, loading the absolute URL of the section stored in the
 * fragment's arguments; the back icon pops this fragment off the back stack.
 */
package com.galneria.live.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.galneria.live.databinding.ActivityWebViewBinding
import com.galneria.live.modelo.Seccion

/** A section that is a web page. */
class HtmlFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ActivityWebViewBinding.inflate(inflater, container, false)
        binding.appBackIcon.setOnClickListener { parentFragmentManager.popBackStack() }
        // With a WebViewClient set, link clicks load inside this WebView instead of being handed
        // to another app.
        binding.webview.webViewClient = WebViewClient()
        binding.webview.loadUrl(seccion.absoluteUrl)
        return binding.root
    }

    companion object {
        fun newInstance(seccion: Seccion) = HtmlFragment().withSeccion(seccion)
    }
}
