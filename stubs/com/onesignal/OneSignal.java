// Stand-in for the OneSignal push service, which can't be had here: deliver() hands an incoming push
// to the handler that the app names in its manifest, as the push service does on a device.
package com.onesignal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public final class OneSignal {
    /** The manifest meta-data entry that names the app's OSRemoteNotificationReceivedHandler. */
    public static final String HANDLER_META_DATA = "com.onesignal.NotificationServiceExtension";

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    private OneSignal() {
    }

    /** Delivers one incoming push (title, body, additional data) to the registered handler. */
    public static void deliver(Context context, String title, String body, JSONObject additionalData)
            throws Exception {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String handlerName = info.metaData == null ? null : info.metaData.getString(HANDLER_META_DATA);
        if (handlerName == null) {
            throw new IllegalStateException("No " + HANDLER_META_DATA + " meta-data in the manifest");
        }
        OSRemoteNotificationReceivedHandler handler = (OSRemoteNotificationReceivedHandler)
                Class.forName(handlerName).getDeclaredConstructor().newInstance();
        OSNotification notification = new OSNotification(title, body, additionalData);
        handler.remoteNotificationReceived(context, new OSNotificationReceivedEvent(context, notification));
    }
}
