package com.evrato.vamosmisevilla;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, for work that the app does on other threads, and
 * takes the device on or off line.
 */
final class Waits {
    private Waits() {
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits for every download that the app has started to end, its onPostExecute included, so that
     * none ends in the next test, whose main looper no longer holds its dialog's messages.
     */
    static void downloadsDone() throws InterruptedException {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        until(marker::isDone);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity that the given one starts, as a timer of the app does. */
    static Intent nextStarted(ShadowActivity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = activity.getNextStartedActivity()) != null);
        return started[0];
    }

    /** Online is a connected mobile network, as Robolectric starts; offline is no network at all. */
    static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, !online ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }
}
