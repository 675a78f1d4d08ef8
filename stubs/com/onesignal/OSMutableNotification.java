// Stand-in for the OneSignal push service, which can't be had here: a push whose display the app
// may restyle through Android's own Notification.Builder.
package com.onesignal;

import android.app.Notification;

import org.json.JSONObject;

public class OSMutableNotification extends OSNotification {
    OSMutableNotification(String title, String body, JSONObject additionalData) {
        super(title, body, additionalData);
    }

    public void setExtender(Notification.Extender extender) {
        this.extender = extender;
    }
}
