/*
 * main runs the nested Start test with JUnitCore, prints any failure traces, and exits with 0 on
 * success or 1 otherwise. Start follows the launch in order: it builds Splash from the launcher
 * intent, takes the intent its timer starts, then builds MainActivity from that intent. It idles
 * the looper for about three seconds before printing the tabs and the current tab's content, then
 * draws the window into a PNG. texts gathers the text of visible TextViews depth-first.
 */
package com.evrato.vamosmisevilla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does: Splash, the launcher activity, under Robolectric; its
 * one-second timer opens MainActivity. Prints what the screen shows and writes a PNG screenshot
 * (target/screenshot.png, or the path given as the first argument).
 */
public class RunApp {
    public static void main(String[] args) {
        if (args.length > 0) {
            // Start runs in Robolectric's sandbox, with a RunApp of its own: a system property reaches it.
            System.setProperty("screenshot", args[0]);
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes draw render real pixels into the bitmap, so the screenshot shows
     * the screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void run() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
            System.out.println("Splash shows: " + texts(splash.getWindow().getDecorView()));

            Intent next = Waits.nextStarted(shadowOf(splash));
            System.out.println("After the splash timer: " + next.getComponent().getShortClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // This loop sleeps 50 ms and runs the main looper's queued work, 60 times. That gives
            // work started by the tabs about three seconds to post results before the screen is
            // read.
            for (int waited = 0; waited < 3000; waited += 50) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            TabWidget tabs = main.getTabWidget();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // The current tab is marked " * " and the others are indented by the same width,
                // so the labels line up.
                System.out.println((i == main.getTabHost().getCurrentTab() ? " * tab " : "   tab ")
                        + texts(tabs.getChildTabViewAt(i)));
            }
            Activity shown = main.getLocalActivityManager().getCurrentActivity();
            System.out.println("Tab content " + shown.getClass().getSimpleName() + " shows: "
                    + texts(shown.getWindow().getDecorView()));

            View screen = main.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. ARGB_8888 keeps full color and
            // alpha, and PNG is lossless, so the quality argument of 100 is ignored.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }

        static String texts(View view) {
            // A hidden view adds nothing, and neither do its children. A TextView gives "[text] "
            // and is not looked into, so a Button's label appears once.
            if (view.getVisibility() != View.VISIBLE) {
                return "";
            }
            if (view instanceof TextView) {
                return "[" + ((TextView) view).getText() + "] ";
            }
            StringBuilder all = new StringBuilder();
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    all.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
            return all.toString();
        }
    }
}
