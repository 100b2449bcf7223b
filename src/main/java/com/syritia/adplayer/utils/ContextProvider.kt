package com.syritia.adplayer.utils

import android.content.Context
import com.syritia.adplayermp.di.DiProvidable

/**
 * The application context the SDK was initialized with.
 */
interface ContextProvider : DiProvidable {
    val context: Context
}
