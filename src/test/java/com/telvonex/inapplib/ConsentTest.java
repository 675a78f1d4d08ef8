/*
 * Checks that ConsentString parses and writes the same JSON, that TCStringHelper.buildPreferences
 * maps a consent onto Property keys, that TelvoNex stores, returns and clears a consent, and that
 * TelvoNexWebView resolves a JavaScript promise through a load posted to the main looper.
 */
package com.telvonex.inapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Five top-level keys plus four preferences whose values are an int, a string, a boolean and a
     * double, so that each value type gets covered.
     */
    private static final String JSON = "{\"tcf\":\"CPtcf\",\"google\":\"2~1.35\",\"custom\":\"CPcustom\","
            + "\"meta\":{\"version\":2},\"preferences\":{\"IABTCF_gdprApplies\":1,"
            + "\"IABTCF_PurposeConsents\":\"1101\",\"IABTCF_UseNonStandardTexts\":false,"
            + "\"IABTCF_CmpSdkVersion\":2.5}}";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void consentStringReadsBackItsOwnJson() throws JSONException {
        // Parse, serialize and parse again, so that every field must survive toJson.
        ConsentString again = ConsentString.fromJson(ConsentString.fromJson(new JSONObject(JSON)).toJson());

        assertEquals("CPtcf", again.tcf);
        assertEquals("2~1.35", again.google);
        assertEquals("CPcustom", again.custom);
        assertEquals(2, again.meta.getInt("version"));
        assertEquals("1101", again.preferences.getString("IABTCF_PurposeConsents"));
    }

    @Test
    public void consentStringNeedsAllFiveKeys() throws JSONException {
        // Each pass removes a different key from a fresh copy; the key also serves as the
        // assertion message, naming the one that fromJson accepted.
        for (String key : new String[] {"tcf", "google", "custom", "meta", "preferences"}) {
            JSONObject json = new JSONObject(JSON);
            json.remove(key);
            assertThrows(key, JSONException.class, () -> ConsentString.fromJson(json));
        }
    }

    @Test
    public void buildPreferencesMapsTheConsentAndSkipsUnknownKeys() throws JSONException {
        // tcf, custom and google go under IABTCF keys, and meta is stored as JSON text under
        // TelvoNex_Meta.
        Map<Property, Object> map = TCStringHelper.buildPreferences(ConsentString.fromJson(new JSONObject(JSON)));

        assertEquals("CPtcf", map.get(Property.IABTCF_TCString));
        assertEquals("CPcustom", map.get(Property.IABTCF_CustomTCString));
        assertEquals("2~1.35", map.get(Property.IABTCF_AddtlConsent));
        assertEquals("{\"version\":2}", map.get(Property.TelvoNex_Meta));
        assertEquals(1, map.get(Property.IABTCF_gdprApplies));

        // An unknown preference name is dropped: 8 entries are four top-level keys plus the four
        // known preferences, so the extra key adds none.
        JSONObject unknown = new JSONObject(JSON);
        unknown.getJSONObject("preferences").put("IABTCF_NoSuchKey", 1);
        map = TCStringHelper.buildPreferences(ConsentString.fromJson(unknown));
        assertEquals(1, map.get(Property.IABTCF_gdprApplies));
        assertEquals("1101", map.get(Property.IABTCF_PurposeConsents));
        assertEquals(8, map.size());
    }

    @Test
    public void telvoNexStoresTheConsentGivesItBackAndClearsIt() throws JSONException {
        // Used through the TelvoNexStore interface only.
        TelvoNexStore store = new TelvoNex(context);
        store.update(TCStringHelper.buildPreferences(ConsentString.fromJson(new JSONObject(JSON))));

        ConsentString stored = store.getConsentString();
        assertEquals("CPtcf", stored.tcf);
        assertEquals("CPcustom", stored.custom);
        assertEquals("2~1.35", stored.google);
        assertEquals(2, stored.meta.getInt("version"));
        // Read back, the int and the boolean keep their types, but the double 2.5 returns as the
        // string "2.5".
        assertEquals(1, stored.preferences.get("IABTCF_gdprApplies"));
        assertEquals(false, stored.preferences.get("IABTCF_UseNonStandardTexts"));
        assertEquals("1101", stored.preferences.get("IABTCF_PurposeConsents"));
        assertEquals("2.5", stored.preferences.get("IABTCF_CmpSdkVersion"));
        assertEquals(4, stored.preferences.length());
        // The values also land in the default SharedPreferences under their IABTCF names.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0));

        store.clear();

        // After clear the string fields and meta become null, while preferences becomes an empty
        // object rather than null.
        ConsentString cleared = store.getConsentString();
        assertNull(cleared.tcf);
        assertNull(cleared.meta);
        assertEquals(0, cleared.preferences.length());
    }

    @Test
    public void webViewResolvesPromisesOnTheMainThread() throws JSONException {
        TelvoNexWebView webView = new TelvoNexWebView(context);
        // The constructor installs its own client and a transparent background.
        assertTrue(shadowOf(webView).getWebViewClient() instanceof TelvoNexWebviewClient);
        assertEquals(Color.TRANSPARENT, shadowOf(webView).getBackgroundColor());

        // Nothing loads at once; the JavaScript URL appears only after the main looper runs, so
        // the call must have been posted to it.
        webView.resolvePromise("id\"7", new JSONObject("{\"ok\":true}"));
        assertNull(shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();

        // The id is written as a JSON string literal with its quote escaped, and the result
        // follows as raw JSON text.
        assertEquals("javascript:window.trfCmpResolvePromise(\"id\\\"7\", {\"ok\":true})",
                shadowOf(webView).getLastLoadedUrl());
    }
}
