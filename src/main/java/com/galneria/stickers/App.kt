package com.galneria.stickers

import android.app.Application
import android.content.pm.ApplicationInfo
import com.facebook.drawee.backends.pipeline.Fresco
import com.pm.logs.log.Logger

/** The app's Application: App.APP is the app's context; it starts Fresco and the logger. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        APP = this
        Fresco.initialize(this)
        Logger.init(this, applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0, "GalneriaLive")
    }

    companion object {
        @JvmStatic
        lateinit var APP: App
            private set
    }
}
