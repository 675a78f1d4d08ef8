/*
 * Intercepts each OneSignal push before display and shows an altered copy instead. The copy's
 * extender sets an accent color, colors the title red and the body blue across their full length,
 * and removes the notification after 30 seconds. The received extra data is logged, and the event
 * is completed with the modified copy.
 */
package com.evrato.vamosmisevilla;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import java.math.BigInteger;

public class VMSNotificationHandler implements OneSignal.OSRemoteNotificationReceivedHandler {
    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {

        OSNotification notification = notificationReceivedEvent.getNotification();

        OSMutableNotification mutableNotification = notification.mutableCopy();
        mutableNotification.setExtender(builder -> {
            // The hex value exceeds int's range for Integer.parseInt, so it is parsed as a
            // BigInteger. intValue then keeps its low 32 bits as the ARGB int.
            builder.setColor(new BigInteger("FF00FF00", 16).intValue());


            // Each span covers the full text; a missing title or body is left as it is.
            if (notification.getTitle() != null) {
                Spannable titulostyled = new SpannableString(notification.getTitle());
                titulostyled.setSpan(new ForegroundColorSpan(Color.RED), 0, notification.getTitle().length(), 0);
                builder.setContentTitle(titulostyled);
            }

            if (notification.getBody() != null) {
                Spannable contenidostyled = new SpannableString(notification.getBody());
                contenidostyled.setSpan(new ForegroundColorSpan(Color.BLUE), 0, notification.getBody().length(), 0);
                builder.setContentText(contenidostyled);
            }


            // The notification is removed 30 000 ms, that is 30 seconds, after it is posted.
            builder.setTimeoutAfter(30000);

            return builder;
        });

        // Registra los datos adicionales recibidos
        JSONObject data = notification.getAdditionalData();
        Log.i("OneSignalExample", "Received Notification Data: " + data);

        // Completing with the mutable copy makes OneSignal display the version with the extender
        // applied.
        notificationReceivedEvent.complete(mutableNotification);
    }
}
