package com.pm.auth.providers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import com.pm.auth.databinding.BottomFragmentBinding

/**
 * The login sheet's sign-in providers (Facebook, Google). Their sign-in services are not part of
 * this build: each provider is a plain stand-in that answers its button with "not signed in".
 * No Twitter provider is made, so its button is hidden.
 */
class AuthProviderFbc(private val authCB: (Boolean) -> Unit) {

    fun getAll(): List<AuthProvider> = listOf(
        SignInStandIn("Facebook", authCB) { it.nat.loginButtonFb },
        SignInStandIn("Google", authCB) { it.nat.googleLoginButton },
    )

    private class SignInStandIn(
        private val name: String,
        private val authCB: (Boolean) -> Unit,
        private val button: (BottomFragmentBinding) -> View,
    ) : AuthProvider {
        override fun initialize(context: Context) {}

        override fun setup(binding: BottomFragmentBinding, activity: Activity) {
            button(binding).setOnClickListener {
                Log.d("socialLogin", "$name: not signed in")
                authCB(false)
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    }

    companion object {
        fun setVisibility(twitter: View, google: View, fb: View) {
            twitter.visibility = View.GONE
            google.visibility = View.VISIBLE
            fb.visibility = View.VISIBLE
        }
    }
}
