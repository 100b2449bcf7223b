/*
 * Handles incoming Firebase Cloud Messaging pushes and either opens MainActivity directly or posts
 * a notification on the "FCM" channel. A message is acted on only when notification permission is
 * granted. generatePendingIntent runs first because it attaches the message URI to mainIntent and
 * stores it in InsiderNotificationsObject, and later steps rely on both. The message data then
 * picks one path: "vl" messages start the activity, ads get custom layouts, image messages get a
 * big-picture style, Insider messages go to the Insider SDK, and all others get a plain
 * notification. Images are downloaded synchronously with getBitmapFromURL while the notification
 * is being built.
 */
package com.galneria.live.firebase

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.galneria.live.R
import com.galneria.live.activities.MainActivity
import com.galneria.live.comun.InsiderNotificationsObject
import com.galneria.live.comun.generateUri
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.useinsider.insider.Insider
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.random.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * The refreshed token is only logged here; it is neither stored nor sent anywhere.
     */
    override fun onNewToken(token: String) {
        Log.e(TAG, "Refreshed token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Runs on every message so that the "FCM" channel exists before any builder posts to it;
        // recreating an existing channel does not duplicate it.
        createNotificationChannel(this)
        // Without the POST_NOTIFICATIONS grant, the message is dropped entirely, including the
        // direct activity start for "vl" messages.
        if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED){
            showNotification(remoteMessage)
        }
    }

    private fun showNotification(message: RemoteMessage) {
        val mainIntent = generateMainIent()
        val notificationIntent = generatePendingIntent(message, mainIntent)
        // The match is exact and case-sensitive, so a source of "insider" does not count.
        val sourceIsInsider = message.data["source"] == "Insider"
        var vl = false
        var isAd = false

        /*Verificacion para saber si el mensaje es mutable o no lo es*/

        if ( "1" == message.data["mutable-content"]){
            InsiderNotificationsObject.mutableContent = true
        }

        // Every data value is checked, whatever its key, so any value equal to "vl" in any letter
        // case (for example "VL") marks the message. isAd needs the key "format" with the exact
        // value "ad" plus a usable image URL.
        message.data.keys.forEach {
            if (message.data[it]?.lowercase(Locale.ROOT) == "vl") {
                vl = true
            }
            if (it == "format" && message.data[it] == "ad") {
                // When imageUrl is null, toString() gives "null", whose length is 4, so the "> 4"
                // test treats a missing image as no image.
                if (message.notification?.imageUrl.toString().length > 4 && !sourceIsInsider) {
                    isAd = true
                }
            }
        }

        // This uses the same image test as isAd but ignores "format". Because isAd implies
        // withImage, the ad branch below must be checked first.
        val withImage = message.notification?.imageUrl.toString().length > 4 && !sourceIsInsider

        // mainIntent already carries the message URI, because generatePendingIntent set its data.
        // A "vl" message opens MainActivity directly and posts no notification when an activity
        // start is allowed; otherwise it is posted as a normal notification.
        if (vl && !sourceIsInsider && canStartActivity()) {
            startActivity(mainIntent)
        } else {
            val remoteViewCollapsed = RemoteViews(packageName, R.layout.notification_collapsed)
            val remoteViewExpanded = RemoteViews(packageName, R.layout.notification_expanded)
            var builder: NotificationCompat.Builder
            var newNotification: Notification

            // The branches are taken in this order: ad, then image, then Insider or plain. Neither
            // image branch can be reached by Insider messages, so every Insider message that gets
            // this far goes to the Insider SDK.
            if (isAd) {
                remoteViewCollapsed.setTextViewText(R.id.mText, message.notification?.title)
                remoteViewExpanded.setTextViewText(R.id.mText, message.notification?.title)
                // Each getBitmapFromURL call makes its own blocking download, so the ad image is
                // fetched once per view. A failed download leaves the image view with a null
                // bitmap.
                remoteViewCollapsed.setImageViewBitmap(
                        R.id.mImg,
                        getBitmapFromURL(message.notification?.imageUrl.toString())
                )
                remoteViewExpanded.setImageViewBitmap(
                        R.id.mImg,
                        getBitmapFromURL(message.notification?.imageUrl.toString())
                )
                builder =
                        NotificationCompat.Builder(this, "FCM")
                                .setSmallIcon(R.drawable.notification_icon)
                                .setContentTitle(message.notification?.title)
                                .setContentText(message.notification?.body)
                                .setCustomContentView(remoteViewCollapsed)
                                .setCustomBigContentView(remoteViewExpanded)
                                .setCustomHeadsUpContentView(remoteViewExpanded)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setCategory("reminder")
                                .setContentIntent(notificationIntent)
                                .setAutoCancel(true)
                newNotification = builder.build()

                // The ID is a random number from 0 to 9999 seeded by the current time. Separate
                // messages therefore usually get new notifications rather than replacing one
                // another, but two messages handled in the same millisecond get the same ID.
                NotificationManagerCompat.from(this).notify(
                        Random(System.currentTimeMillis()).nextInt(10000),
                        newNotification
                )
            } else if (withImage) {
                // The big picture and the large icon are downloaded separately, so this style
                // fetches the same URL twice.
                newNotification = NotificationCompat.Builder(this, "FCM")
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(message.notification?.title)
                        .setContentText(message.notification?.body)
                        .setStyle(
                                NotificationCompat.BigPictureStyle()
                                        .bigPicture(getBitmapFromURL(message.notification?.imageUrl.toString()))
                                        .bigLargeIcon(getBitmapFromURL(message.notification?.imageUrl.toString()))
                                        .setBigContentTitle(message.notification?.title)
                                        .setSummaryText(message.notification?.body)
                        )
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setCategory("reminder")
                        .setContentIntent(notificationIntent)
                        .setAutoCancel(true)
                        .build()

                NotificationManagerCompat.from(this).notify(
                        Random(System.currentTimeMillis()).nextInt(10000),
                        newNotification
                )
            } else {
                if (sourceIsInsider) {
                    // The Insider SDK receives the message itself; this service builds no
                    // notification for it.
                    Insider.Instance.handleFCMNotification(applicationContext, message)
                    if (InsiderNotificationsObject.usingApp) {
                        // The PendingIntent, which already carries this message's URI, is kept in
                        // shared state only while InsiderNotificationsObject.usingApp is true.
                        InsiderNotificationsObject.originalPendingIntent = notificationIntent
                    }
                } else {
                    newNotification = NotificationCompat.Builder(this, "FCM")
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(message.notification?.title)
                            .setContentText(message.notification?.body)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setCategory("reminder")
                            .setContentIntent(notificationIntent)
                            .setAutoCancel(true)
                            .build()

                    NotificationManagerCompat.from(this).notify(
                            Random(System.currentTimeMillis()).nextInt(10000),
                            newNotification
                    )
                }
            }
        }
    }

    /**
     * Below Android 10 this always returns true. From Android 10 on, it returns true only when
     * getMyMemoryState reports this process at foreground importance; otherwise "vl" messages fall
     * back to a notification.
     */
    private fun canStartActivity(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    private fun generateMainIent(): Intent {
        val mainIntent = Intent(this, MainActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
        // which has no task of its own.
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return mainIntent
    }

    /**
     * This modifies the caller's mainIntent by setting its data, which is why the direct start in
     * showNotification opens the same URI. Every call uses request code 0, so messages with
     * different URIs get distinct PendingIntents, while a repeated URI matches the existing one.
     */
    private fun generatePendingIntent(
            message: RemoteMessage,
            mainIntent: Intent
    ): PendingIntent? {
        val uri = generateUri(message)
        Log.e("showNotification", "La Uri que genero normalmente es $uri")
        // The URI is stored in shared state even when the message is later shown by the Insider
        // SDK.
        InsiderNotificationsObject.uriInfoInsiderNotification = uri

        mainIntent.data = uri
        return PendingIntent.getActivity(
                this,
                0,
                mainIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * The channel ID "FCM" must match the ID passed to every NotificationCompat.Builder in
     * showNotification.
     */
    private fun createNotificationChannel(context: Context) {
        val name = context.getString(R.string.channel_name)
        val descriptionText = context.getString(R.string.channel_description)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel("FCM", name, importance).apply {
            description = descriptionText
        }

        val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }


    /**
     * This returns null on any IOException, which includes a malformed URL.
     * BitmapFactory.decodeStream also returns null when the bytes are not a decodable image.
     */
    private fun getBitmapFromURL(src: String): Bitmap? {
        return try {
            val url = URL(src)
            val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                connection.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                // disconnect runs whether or not decoding succeeds; the stream itself is closed by
                // use.
                connection.disconnect()
            }
        } catch (e: IOException) {
            null
        }
    }

    companion object {
        private const val TAG = "myLog"
    }
}
