package com.pm.auth.providers

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pm.auth.databinding.BottomFragmentBinding

/** A sign-in provider of the login sheet. */
interface AuthProvider {
    fun initialize(context: Context)

    /** Joins the provider to its button of the sheet. */
    fun setup(binding: BottomFragmentBinding, activity: Activity)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
