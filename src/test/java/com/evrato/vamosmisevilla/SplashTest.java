/*
 * Robolectric tests of Splash started from the package's launch intent. Its timer opens
 * MainActivity after about a second, and a "seccion" extra sends it to UltimaHora instead. A tap
 * on its content opens MainActivity at once, and no second start follows when the timer would have
 * fired.
 */
package com.evrato.vamosmisevilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evrato.vamosmisevilla");
    }

    @Test
    public void timerOpensMainActivityAfterOneSecond() throws Exception {
        long start = System.currentTimeMillis();
        Splash splash = Robolectric.buildActivity(Splash.class, launcher()).setup().get();
        // Right after setup nothing has been started yet; only the timer starts the next screen.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Intent next = Waits.nextStarted(shadowOf(splash));

        assertTrue(System.currentTimeMillis() - start >= 900);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Waits.until(splash::isFinishing);
    }

    @Test
    public void seccionExtraOpensUltimaHora() throws Exception {
        // Even with fichajes named, the next screen is UltimaHora.
        Intent intent = launcher().putExtra("seccion", "fichajes");
        Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();

        assertEquals(UltimaHora.class.getName(), Waits.nextStarted(shadowOf(splash)).getComponent().getClassName());
    }

    @Test
    public void tapOpensTheSameScreenAtOnceAndOnlyOnce() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class, launcher()).setup().get();

        ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Waiting 1.5 s and idling the looper lets the one-second timer come due. No further start
        // may follow the tap.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
