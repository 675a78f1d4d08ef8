/*
 * Robolectric tests of MainActivity's tab bar. Each test opens the activity through open, then
 * reads the tab titles joined with commas through labels and the class of the current tab's
 * activity through shown. The tests cover switching between the five-tab bar and the six-tab bar
 * reached by its last tab, selecting the current tab again, and the "seccion" extra choosing both
 * the bar and the tab at start.
 */
package com.evrato.vamosmisevilla;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String labels(MainActivity main) {
        TabWidget tabs = main.getTabWidget();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            labels.append(i == 0 ? "" : ",")
                    .append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
        }
        return labels.toString();
    }

    private static Class<?> shown(MainActivity main) {
        // getCurrentActivity is the child activity that the LocalActivityManager is showing for
        // the selected tab.
        return main.getLocalActivityManager().getCurrentActivity().getClass();
    }

    @After
    public void awaitDownloads() throws InterruptedException {
        Waits.downloadsDone();
    }

    @Test
    public void moreAndReturnSwitchBetweenTheTwoTabSets() {
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals("Última Hora,Actualidad,Vídeos,Fichajes,More", labels(main));
        assertEquals(Actualidad.class, shown(main));

        // Index 4 is "More", which swaps in the second bar. On that bar, index 0 ("return") brings
        // the first bar back with Actualidad selected again.
        main.getTabWidget().getChildTabViewAt(4).performClick();
        assertEquals("return,Clasificacion,GuiaTVSFC,Guasa,Multimedia,Privacidad", labels(main));
        assertEquals(Clasificacion.class, shown(main));

        main.getTabWidget().getChildTabViewAt(0).performClick();
        assertEquals("Última Hora,Actualidad,Vídeos,Fichajes,More", labels(main));
        assertEquals(Actualidad.class, shown(main));
    }

    @Test
    public void tappingTheCurrentTabSelectsItAgain() {
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        List<String> changes = new ArrayList<>();
        main.getTabHost().setOnTabChangedListener(changes::add);

        main.getTabWidget().getChildTabViewAt(1).performClick();

        // Tapping Actualidad while it is already current fires two changes: the host passes
        // through UltimaHora and back, so the tab is really selected again rather than ignored.
        // The listener is installed after setup, so the start-up selection is not recorded.
        assertEquals(List.of("UltimaHora", "Actualidad"), changes);
        assertEquals(Actualidad.class, shown(main));
    }

    @Test
    public void seccionExtraOpensThatSectionsTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Guasa lives on the second bar, so this one extra both swaps that bar in and selects
        // Guasa.
        MainActivity main = open(intent.putExtra("seccion", "guasa"));

        assertEquals("return,Clasificacion,GuiaTVSFC,Guasa,Multimedia,Privacidad", labels(main));
        assertEquals(Guasa.class, shown(main));
    }
}
