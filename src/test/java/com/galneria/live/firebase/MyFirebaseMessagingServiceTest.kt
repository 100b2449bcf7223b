/*
 * Sends RemoteMessage bundles straight into a MyFirebaseMessagingService built by Robolectric. The
 * shadow NotificationManager then shows what was posted, and the service shadow shows which
 * activity was started. The tests cover a plain, a picture and an ad notification, a "VL" message
 * that opens MainActivity and posts nothing, and the case with POST_NOTIFICATIONS denied. The
 * permission is granted or denied at the start of each test.
 */
package com.galneria.live.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import com.galneria.live.activities.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    private val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    /**
     * Shadow of the service's notification manager; allNotifications lists everything the service
     * has posted.
     */
    private val notifications = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** A push message as the messaging library hands it over: notification fields and data. */
    private fun message(title: String, image: String? = null, vararg data: Pair<String, String>) =
        RemoteMessage(Bundle().apply {
            // The keys are the notification fields that RemoteMessage reads from the bundle; the
            // extra data pairs are added as plain keys.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", title)
            putString("gcm.n.body", "$title body")
            image?.let { putString("gcm.n.image", it) }
            data.forEach { (key, value) -> putString(key, value) }
        })

    private fun receive(message: RemoteMessage): Notification? {
        // The notification id comes from the time: one message a millisecond (fake and real clock).
        SystemClock.sleep(2)
        Thread.sleep(2)
        service.onMessageReceived(message)
        // Finds the posted notification by this message's title; null if none, or more than one,
        // matches.
        return notifications.allNotifications.singleOrNull {
            it.extras.getString(Notification.EXTRA_TITLE) == message.notification?.title
        }
    }

    @Test
    fun showsTheThreeKindsOfNotification() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS")
        // Nothing answers on port 1, so the picture is missing but the kind stays.
        val image = "http://127.0.0.1:1/picture.png"

        val plain = receive(message("Plain"))!!
        assertEquals("Plain", plain.extras.getString(Notification.EXTRA_TITLE))
        // Notifications are posted on the "FCM" channel and carry an intent to open when tapped.
        assertEquals("FCM", plain.channelId)
        assertNotNull(plain.contentIntent)

        val picture = receive(message("Picture", image))!!
        // The big-picture style is kept even though the image cannot be downloaded.
        assertEquals("android.app.Notification\$BigPictureStyle", picture.extras.getString(Notification.EXTRA_TEMPLATE))

        val ad = receive(message("Ad", image, "format" to "ad"))!!
        // A "format" of "ad" gives a notification with its own content view.
        assertNotNull(ad.contentView)
        assertEquals(3, notifications.allNotifications.size)
    }

    @Test
    fun aVlMessageOpensMainActivityAndPostsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS")
        // A message with tipo "VL" and canal "2" starts MainActivity with a deep link carrying
        // both values as query parameters.
        service.onMessageReceived(message("Live", null, "tipo" to "VL", "canal" to "2"))
        val started = shadowOf(service).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("galneria://notification?canal=2&tipo=VL", started.dataString)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun withoutThePermissionNothingIsShown() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.POST_NOTIFICATIONS")
        service.onMessageReceived(message("Plain"))
        assertTrue(notifications.allNotifications.isEmpty())
        // With the permission denied, no notification is posted and no activity is started.
        assertEquals(null, shadowOf(service).nextStartedActivity)
    }
}
