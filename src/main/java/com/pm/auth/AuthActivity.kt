package com.pm.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity

/**
 * The native (e-mail) login screen. Its sign-in service is not part of this build, so it reports
 * "not signed in": it closes at once and hands back to the caller's callback, with no session.
 */
class AuthActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("socialLogin", "native login: not signed in")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        onClose?.invoke()
        onClose = null
    }

    companion object {
        private var onClose: (() -> Unit)? = null

        fun startAuthActivity(register: Boolean, context: Context, skippable: Int, fromVideo: Boolean, fromSheet: Boolean, onClose: () -> Unit) {
            this.onClose = onClose
            context.startActivity(Intent(context, AuthActivity::class.java))
        }
    }
}
