/*
 * Asks Google Play services to update the device's security provider in the background and reports
 * the outcome through a callback. installAsync must be called first, because it sets the lateinit
 * callback and registers this object as a lifecycle observer. onResume and onPause track whether
 * the activity is in the foreground. That state decides whether the error dialog opens at once or
 * waits in errorPending for the next resume.
 */
package com.galneria.live.comun

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.galneria.live.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller

class SSLPatchInstaller(private val activity: Activity, private val lifeCycle: Lifecycle) : ProviderInstaller.ProviderInstallListener,
    LifecycleObserver {
    /**
     * Set only by installAsync; a listener callback that runs before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onComplete: (Boolean) -> Unit
    private var isActivityRunning: Boolean = false
    /**
     * True while an error dialog still has to be shown; onResume shows it once and clears the
     * flag.
     */
    private var errorPending = false

    companion object {
        private const val ERROR_DIALOG_REQUEST_CODE = 1
    }

    /**
     * When Play services does not report SUCCESS, the callback receives true and no dialog
     * appears. Only when Play services is available does the failure lead to the error path.
     */
    override fun onProviderInstallFailed(
        errorCode: Int,
        intent: Intent?
    ) {
        val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        if (googleApiAvailability.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            onComplete(true)
        } else {
            onProviderInstallerNotAvailable()
        }
    }

    override fun onProviderInstalled() {
        //success
        onComplete(true)
    }

    private fun onProviderInstallerNotAvailable() {
        // A paused activity shows the dialog when it resumes, and a finishing one never.
        errorPending = !isActivityRunning || activity.isFinishing
        if (!errorPending) showError()
        // The callback receives false whether the dialog opened now or was deferred.
        onComplete(false)
    }

    private fun showError() {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(R.string.sslError)
        // The OK button has no listener, so it only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, null).show()
    }

    fun installAsync(onComplete: (result: Boolean) -> Unit) {
        this.onComplete = onComplete
        // Registering before the install starts means pause and resume events are tracked. An
        // observer added to an already resumed lifecycle gets ON_RESUME at once, so
        // isActivityRunning is correct from the start.
        lifeCycle.addObserver(this)
        ProviderInstaller.installIfNeededAsync(activity, this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        isActivityRunning = true
        if (errorPending) {
            errorPending = false
            showError()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        isActivityRunning = false
    }
}
