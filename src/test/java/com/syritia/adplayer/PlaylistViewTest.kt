package com.syritia.adplayer

import android.app.Activity
import android.graphics.Color
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.player.playlist.PlaylistView
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import com.syritia.adplayermp.player.playlist.PlaylistDataManagerImpl
import com.syritia.adplayermp.storage.PersistentStorage
import com.syritia.standin.AdServerStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlaylistViewTest {
    @Test
    fun showsThePlaylistItemsAndHandsOnClicks() {
        AdServerStandIn().use { server ->
            initSdkDependencies(server)
            lock.lock { di.get(PersistentStorage::class) }.putString(StoredSdkConfigProviderObject.KEY_SDK_CONFIG, server.sdkConfig())
            lock.lock { di.registerSingleton(PlaylistDataManager::class, "cms1") { PlaylistDataManagerImpl("cms1") } }
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val clicks = mutableListOf<Int>()
            val view = PlaylistView(activity, "cms1", Color.BLACK, Color.BLUE) { clicks.add(it) }
            activity.setContentView(view)

            val deadline = System.currentTimeMillis() + 10_000
            while (view.adapter.itemCount < 2 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(2, view.adapter.itemCount)
            shadowOf(Looper.getMainLooper()).idle()
            view.listView.measure(1000, 300)
            view.listView.layout(0, 0, 1000, 300)
            view.listView.getChildAt(1).performClick()
            assertEquals(listOf(1), clicks)
        }
    }
}
