package com.pm.auth.analytics

import androidx.lifecycle.MutableLiveData

/**
 * Session changes that screens follow: sessionStatus gets a value each time the user logs in or
 * out (none before the first change, so a new observer is not called at once).
 */
object Ana {
    val sessionStatus = MutableLiveData<Boolean>()
}
