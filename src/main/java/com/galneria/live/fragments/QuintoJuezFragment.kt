/*
 * Shows a section's web page under its title with a loading indicator; both the back icon and the
 * close icon pop this fragment.
 */
package com.galneria.live.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.galneria.live.data.ClickListenerSetList
import com.galneria.live.databinding.FragmentQuintoJuezBinding
import com.galneria.live.modelo.Seccion

/** The "quinto juez" section: its web page under a title, reloaded by pull or by the refresh button. */
class QuintoJuezFragment : Fragment() {
    /**
     * NotificationParser sets this, but this fragment never calls it.
     */
    var listener: ClickListenerSetList? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentQuintoJuezBinding.inflate(inflater, container, false)
        binding.appTextTitle.text = seccion.titulo
        binding.appBackIcon.setOnClickListener { parentFragmentManager.popBackStack() }
        binding.appCloseIcon.setOnClickListener { parentFragmentManager.popBackStack() }
        // onPageFinished fires after every load, the first one and each reload, and stops both the
        // pull-to-refresh spinner and the progress view.
        binding.webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.swipe.isRefreshing = false
                binding.progressView.visibility = View.GONE
            }
        }
        // A pull and the button both just reload the current page; the spinner keeps showing until
        // onPageFinished clears it.
        binding.swipe.setOnRefreshListener { binding.webview.reload() }
        binding.refreshButton.setOnClickListener { binding.webview.reload() }
        binding.webview.loadUrl(seccion.absoluteUrl)
        return binding.root
    }

    companion object {
        fun newInstance(seccion: Seccion) = QuintoJuezFragment().withSeccion(seccion)
    }
}
