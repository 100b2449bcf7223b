package com.galneria.live.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.galneria.live.R
import com.galneria.live.databinding.FragmentDialogAyudaBinding
import com.pm.auth.ui.BottomFragment

/** The help and account dialog of the home screen; it shows the app's version, opens the login sheet and closes on its X. */
class AyudaDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentDialogAyudaBinding.inflate(inflater, container, false)
        binding.tvVersionApp.text = String.format("%s %s", getString(R.string.version), "4.2.35")
        binding.ivClose.setOnClickListener { dismiss() }
        binding.btnLogin.setOnClickListener { BottomFragment().show(parentFragmentManager, "BottomFragment") }
        return binding.root
    }
}
