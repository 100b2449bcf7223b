// Stand-in for the Insider notifications SDK (not served by the registry): it posts the push
// message it is handed as a plain notification on the app's "FCM" channel, the way the SDK shows
// its own messages.
package com.useinsider.insider;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

public class Insider {
    public static final Insider Instance = new Insider();

    private int nextId = 20000;

    private Insider() {
    }

    public synchronized void handleFCMNotification(Context context, RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        String title = notification != null ? notification.getTitle() : message.getData().get("title");
        String body = notification != null ? notification.getBody() : message.getData().get("body");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(nextId++, new NotificationCompat.Builder(context, "FCM")
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .build());
    }
}
