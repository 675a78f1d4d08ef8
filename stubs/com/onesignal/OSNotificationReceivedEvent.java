// Stand-in for the OneSignal push service, which can't be had here: complete() shows the push as an
// Android notification, restyled by its extender; opening it starts the app's launcher activity
// with the push's additional data as string extras.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Iterator;

public class OSNotificationReceivedEvent {
    static final String CHANNEL_ID = "push";
    private static int nextId = 1;

    private final Context context;
    private final OSNotification notification;

    OSNotificationReceivedEvent(Context context, OSNotification notification) {
        this.context = context;
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    /** Shows the given notification; null shows nothing. */
    public void complete(OSNotification shown) {
        if (shown == null) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));

        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        JSONObject data = shown.getAdditionalData();
        if (data != null) {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                open.putExtra(key, data.optString(key));
            }
        }
        int id = nextId++;
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(shown.getTitle())
                .setContentText(shown.getBody())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        if (shown.extender != null) {
            builder = shown.extender.extend(builder);
        }
        manager.notify(id, builder.build());
    }
}
