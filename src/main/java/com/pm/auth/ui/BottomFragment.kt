/*
 * Shows a full-screen bottom sheet that offers Facebook, Google and native login, with a carousel
 * and a clickable terms text. onCreate builds the providers from AuthProviderFbc and stores them
 * in the companion object, so a hosting activity can forward onActivityResult to them.
 * onActivityCreated then initializes each provider and wires it to the inflated binding, which
 * needs onCreateView to have run first. A tap on a visible button fires the matching hidden button
 * in binding.nat, and the provider callback closes the sheet on success. The triggerSocial and
 * triggerOnPause flags, set in onClick and the lifecycle methods, decide when onPause starts a
 * delay coroutine and when onResume cancels it.
 */
package com.pm.auth.ui

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pm.auth.AuthActivity
import com.pm.auth.R
import com.pm.auth.SkipLoginTime
import com.pm.auth.TermsActivity
import com.pm.auth.background
import com.pm.auth.backgroundColor
import com.pm.auth.disclosure
import com.pm.auth.disclosureColor
import com.pm.auth.time
import com.pm.auth.analytics.analytics
import com.pm.auth.analytics.to
import com.pm.auth.data.sessionData.sessionStatus
import com.pm.auth.databinding.BottomFragmentBinding
import com.pm.auth.providers.AuthProvider
import com.pm.auth.providers.AuthProviderFbc
import com.pm.auth.register.CheckLoginViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * With skippable equal to 2, the default, closing the sheet without logging in stores the skip
 * state and reports a null result through CheckLoginViewModel.successCallBack.
 */
internal class BottomFragment(private var skippable:Int = 2): BottomSheetDialogFragment(), View.OnClickListener {
    private lateinit var binding: BottomFragmentBinding
    private var carrusel: Carrusel? = null
    /**
     * Set only by the provider callback on success, so that onDismiss does not report the sheet as
     * skipped.
     */
    private var loginOk:Boolean = false
    private var coroutine = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Cleared when a social button is tapped, and set again in onResume.
     */
    private var triggerSocial:Boolean = true
    private var triggerOnPause:Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CheckLoginViewModel.killVideo.value = false

        // Shared by every provider: on success it reports "Ok", marks the login and closes the
        // sheet; on failure it only hides the progress indicator that onClick showed.
        val authCB = { isLoggedin: Boolean->
            if (isLoggedin) {
                CheckLoginViewModel.successCallBack.invoke("Ok", true)
                triggerOnPause = false
                loginOk = true
                dismiss()
            } else {
                binding.progressLog.visibility = View.GONE
            }
        }

        // CARGAR PROVEEDORES
        providers = AuthProviderFbc (authCB).getAll()

        // With no providers there is nothing to offer, so the sheet closes at once.
        if (providers.isEmpty()) {
            Log.d("socialLogin", "sin providers")
            dismiss()
            triggerOnPause = false
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onCreateView, so each provider's setup can use binding.
        val ctx = context ?: return
        // CARGAR PROVEEDORES
        providers.forEach { it.initialize(ctx) }
        // CONFIGURAR OPCIONES
        providers.forEach { it.setup(binding, activity as Activity) }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = context ?: return  super.onCreateDialog(savedInstanceState)
        // TAMAÑO
        val dialog = BottomSheetDialog(ctx, R.style.trasnparent)
        dialog.setCancelable(true)
        dialog.behavior.isHideable = true
        // The factor 1.00 makes the peek height the full screen height, for example 2400 px on a
        // 2400 px tall display.
        dialog.behavior.peekHeight = (resources.displayMetrics.heightPixels * 1.00).toInt()
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.setOnShowListener {
            // Looks up the Material bottom sheet container, because the sheet height can only be
            // forced through its layout params once the dialog is shown.
            val bottomSheet = this@BottomFragment.dialog?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet) ?: return@setOnShowListener
            val layoutParams = bottomSheet.layoutParams
            if (layoutParams != null) {
                showFullScreenBottomSheet(bottomSheet)
            }
        }
        return dialog
    }

    private fun showFullScreenBottomSheet(bottomSheet: FrameLayout) {
        // Uses the system display metrics, so the sheet is as tall as the whole display.
        val displayMetrics = Resources.getSystem().displayMetrics
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = displayMetrics.heightPixels
        bottomSheet.layoutParams = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // AREA DE INTERACCION
        view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.bottom_up))
        // ASIGNAR OnClick A BOTONES
        binding.loginButtons.fbLogin.setOnClickListener(this)
        binding.loginButtons.googleLogin.setOnClickListener(this)
        binding.loginButtons.twitterLogin.setOnClickListener(this)
        binding.loginButtons.nativeLogin.setOnClickListener(this)
        // BOTON PARA CERRAR
        binding.icClose.setOnClickListener {
            CheckLoginViewModel.killVideo.value = true
            dismiss()
            carrusel?.onDismiss()
        }
        // AuthProviderFbc decides which of the three social buttons stay visible.
        AuthProviderFbc.setVisibility(binding.loginButtons.twitterLogin, binding.loginButtons.googleLogin, binding.loginButtons.fbLogin)

        // Runs only while attached to an activity, because the carousel setup needs
        // requireActivity.
        activity?.let { _ ->
            binding.bottomFragBackground?.setBackgroundColor(backgroundColor)
            binding.bottomFragBackground?.setImageURI(background)
            disclosureSetup(binding)

            carrusel = Carrusel(binding.loginButtons.pagerLogin, binding.loginButtons.tabLayoutLogin).setup(requireActivity())
        }
    }

    override fun onClick(view: View) {
        // Every click shows the progress indicator. The provider callback hides it again on
        // failure.
        binding.progressLog?.visibility = View.VISIBLE
        when (view.id) {
            binding.loginButtons.fbLogin.id -> {
                // The button stays disabled until onResume calls enableButtons, which stops
                // repeated taps while the provider flow is open.
                binding.loginButtons.fbLogin.isEnabled = false
                binding.nat.loginButtonFb.callOnClick()
                // Marks a social login in progress, so the next onPause starts no coroutine and
                // the next onResume cancels nothing.
                triggerSocial = false

                analytics("LOGIN_TAP", "Facebook" to "proveedor")
            }
            binding.loginButtons.googleLogin.id -> {
                binding.loginButtons.googleLogin.isEnabled = false
                binding.nat.googleLoginButton.callOnClick()
                triggerSocial = false

                analytics("LOGIN_TAP", "Google" to "proveedor")
            }
            binding.loginButtons.nativeLogin.id -> {
                // Native login runs in AuthActivity, and the sheet closes only when that call
                // invokes the lambda.
                AuthActivity.startAuthActivity(false, requireContext(), skippable, false, true) {
                    dismiss()
                }
            }
        }
    }

    private fun disclosureSetup(binding: BottomFragmentBinding) {
        binding.loginButtons.terms.text = disclosure
        binding.loginButtons.terms.setTextColor(disclosureColor)
        // Opens TermsActivity when tapped, and keeps the link drawn in the disclosure color
        // instead of the default link color.
        val mySpannable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(requireContext(), TermsActivity::class.java)
                requireActivity().startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = disclosureColor
            }
        }
        with(binding.loginButtons) {
            try {
                terms.apply {
                    val ss = SpannableString(terms.text)
                    // The link covers the text after ": ". For "Terms: Read" the colon is at 5, so
                    // the span runs from 7 to 11 and covers "Read". A missing colon throws here,
                    // and so does a colon at the very end, because the start would pass the
                    // length. Both fall through to the catch.
                    ss.setSpan(
                        mySpannable,
                        (terms.text?.indexOf(":")?.takeIf { it >= 0 } ?: throw IllegalArgumentException()) + 2,
                        terms.text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    terms.text = ss
                }
            } catch (e: Exception) {
                terms.apply {
                    // Fallback to the string resource. If it has no colon either, indexOf gives
                    // -1, so the span starts at index 1.
                    val ss = SpannableString(getString(R.string.terms))
                    ss.setSpan(
                        mySpannable,
                        getString(R.string.terms).indexOf(":") + 2,
                        getString(R.string.terms).length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    terms.text = ss
                    Log.d("myLog", "NO HAY ':' en la cadena de terminos y condiciones")
                }
            }

        }
        // Without this movement method, TextView does not pass taps to the ClickableSpan.
        binding.loginButtons.terms.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onResume() {
        super.onResume()
        // After a pause, triggerOnPause is false. So the scope is cancelled only when no social
        // login was started since then.
        if (!triggerOnPause && triggerSocial && coroutine.isActive) coroutine.cancel()
        // Re-enables the buttons that onClick disabled, once control comes back from a provider
        // flow.
        enableButtons()
        triggerSocial = true
        triggerOnPause = true
        carrusel?.onResume()
    }

    private fun enableButtons() {
        binding.loginButtons.fbLogin.isEnabled = true
        binding.loginButtons.twitterLogin.isEnabled = true
        binding.loginButtons.googleLogin.isEnabled = true
        binding.loginButtons.nativeLogin.isEnabled = true
    }

    override fun onStop() {
        carrusel?.onPause()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The companion list outlives this instance, so it is cleared to stop onActivityResult
        // from reaching providers tied to a destroyed sheet.
        providers = listOf()
        // Without an active session, the video is stopped as the sheet goes away.
        if (!sessionStatus) {
            CheckLoginViewModel.killVideo.value = true
        }
    }

    override fun onPause() {
        super.onPause()
        if (triggerOnPause && triggerSocial) {
            // A cancelled scope cannot launch again, so a new scope is created before each launch.
            // `time` is multiplied by 1000, so a value of 3 gives a 3000 ms delay.
            coroutine = CoroutineScope(Job() + Dispatchers.Main)
            coroutine.launch {
                delay(time * 1000)
            }
        }
        // Always cleared, so the next onResume can tell that a pause took place.
        triggerOnPause = false
    }

    override fun onDismiss(dialog: DialogInterface) {
        triggerOnPause = false
        // Only a skippable sheet closed without a successful login stores the skip state and
        // invokes the callback with null.
        if (skippable == 2 && !loginOk) {
            SkipLoginTime.store(requireContext(), false)
            CheckLoginViewModel.successCallBack.invoke(null, true)
        }
        super.onDismiss(dialog)
        carrusel?.onDismiss()
    }

    companion object {
        /**
         * Static, so the hosting activity can reach the providers of the sheet that is showing.
         * onCreate replaces it, and onDestroy empties it.
         */
        var providers:List<AuthProvider> = listOf()

        /**
         * Passes the result on to every current provider. With an empty list, only the log line
         * runs.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            Log.d("socialLogin", "ButtomFragment.onActivityResult")
            if (providers.isNotEmpty()) {
                providers.forEach { it.onActivityResult(requestCode, resultCode, data) }
            }
        }
    }
}
