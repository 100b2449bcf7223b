package com.pm.auth.register

import androidx.lifecycle.MutableLiveData

/** What the login sheet tells the host: whether the video must stop, and the login result. */
object CheckLoginViewModel {
    val killVideo = MutableLiveData<Boolean>()

    /** Called with "Ok" on a login, with null on a skip. */
    var successCallBack: (String?, Boolean) -> Unit = { _, _ -> }
}
