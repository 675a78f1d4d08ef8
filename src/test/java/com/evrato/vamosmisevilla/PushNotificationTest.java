/*
 * Robolectric tests of how a push delivered through OneSignal.deliver is shown. deliver sends one
 * push and returns the single notification posted to the NotificationManager. color checks that a
 * text carries exactly one foreground color span covering all of it, and returns that span's
 * color. The tests cover the restyled colors and timeout, pushes missing a title or a text, and
 * the tap intent that routes through Splash.
 */
package com.evrato.vamosmisevilla;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Notification deliver(JSONObject data) throws Exception {
        OneSignal.deliver(context, "Gol del Sevilla", "1-0 en el minuto 90", data);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Exactly one notification must be posted, so index 0 is the one this push produced.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static int color(CharSequence text) {
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, spanned.getSpanStart(spans[0]));
        assertEquals(spanned.length(), spanned.getSpanEnd(spans[0]));
        return spans[0].getForegroundColor();
    }

    @Test
    public void anIncomingPushIsShownRestyled() throws Exception {
        Notification shown = deliver(new JSONObject());

        assertEquals(0xFF00FF00, shown.color);
        assertEquals("Gol del Sevilla", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Color.RED, color(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(Color.BLUE, color(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // getTimeoutAfter is in milliseconds, so the notification is set to cancel itself after 30
        // seconds.
        assertEquals(30000, shown.getTimeoutAfter());
    }

    @Test
    public void aPushWithoutTitleOrTextIsShownToo() throws Exception {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // A null title and a null text each still post a notification, kept in delivery order. The
        // part that is present still gets its color.
        OneSignal.deliver(context, null, "1-0 en el minuto 90", null);
        OneSignal.deliver(context, "Gol del Sevilla", null, null);

        assertEquals(2, shadowOf(manager).size());
        Notification untitled = shadowOf(manager).getAllNotifications().get(0);
        Notification textless = shadowOf(manager).getAllNotifications().get(1);
        assertEquals(Color.BLUE, color(untitled.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(Color.RED, color(textless.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void openingAPushWithASeccionRoutesThroughSplashToUltimaHora() throws Exception {
        Notification shown = deliver(new JSONObject().put("seccion", "ultima hora"));

        // getSavedIntent is the intent the PendingIntent sends on a tap; it must target Splash and
        // carry the seccion extra.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), opened.getComponent().getClassName());
        assertEquals("ultima hora", opened.getStringExtra("seccion"));

        // Splash, started with that intent, goes on to UltimaHora rather than MainActivity.
        Splash splash = Robolectric.buildActivity(Splash.class, opened).setup().get();
        assertEquals(UltimaHora.class.getName(),
                Waits.nextStarted(shadowOf(splash)).getComponent().getClassName());
    }
}
