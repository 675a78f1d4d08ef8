/*
 * Flattens a ConsentString into a map keyed by Property. The tcf, custom, google and meta fields
 * go to four fixed keys, then each preference key that names a Property is added, and the value
 * for every Property is logged.
 */
package com.telvonex.inapplib;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class TCStringHelper {

    static Map<Property, Object> buildPreferences(ConsentString consent) {
        Map<Property, Object> res = new HashMap<>();
        res.put(Property.IABTCF_TCString, consent.tcf);
        res.put(Property.IABTCF_CustomTCString, consent.custom);
        res.put(Property.IABTCF_AddtlConsent, consent.google);
        // Meta is stored as its string form, not as the object itself.
        res.put(Property.TelvoNex_Meta, consent.meta.toString());

        Iterator<String> iter = consent.preferences.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // A preference key that names no Property throws IllegalArgumentException, and only
            // that key is skipped.
            try {
                // A preference named like one of the four fixed keys replaces the value put above.
                res.put(Property.valueOf(key), consent.preferences.get(key));
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        for (Property value : Property.values()) {
            // A Property with no entry is logged as null.
            Log.d("TelvoNex", value.name() + ": " + res.get(value));
        }
        return res;
    }
}
