package com.galneria.stickers

import android.app.Application
import android.content.pm.ApplicationInfo
import com.facebook.drawee.backends.pipeline.Fresco
import com.galneria.live.R
import com.pm.logs.log.Logger
import com.syritia.adplayer.AdPlayer

/**
 * The app's Application: App.APP is the app's context; it starts Fresco, the logger and the ad
 * player with the app's publisher and the tag that the article banner shows.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        APP = this
        Fresco.initialize(this)
        Logger.init(this, applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0, "GalneriaLive")
        AdPlayer.initialize(this)
        AdPlayer.initializePublisher(getString(R.string.adplayer_publisher_id)) {
            addTag(getString(R.string.adplayer_tag_id))
        }
    }

    companion object {
        @JvmStatic
        lateinit var APP: App
            private set
    }
}
