/*
 * Stores consent values in the default SharedPreferences and reads them back as one ConsentString.
 * update writes a batch under each Property's name, and getConsentString splits the stored entries
 * into the four string fields plus a JSON object of the rest. clear removes every Property key in
 * one edit and leaves other keys alone. All three methods share one preferences instance, so a
 * value written by update is seen by a later getConsentString in the same process.
 */
package com.telvonex.inapplib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumSet;
import java.util.Map;

/**
 * Keeps the user's consent in the app's default SharedPreferences, each value under its
 * Property's name.
 */
public class TelvoNex implements TelvoNexStore {

    /** The values that getConsentString gives as fields; the others are its preferences. */
    private static final EnumSet<Property> CONSENT_STRINGS = EnumSet.of(Property.IABTCF_TCString,
            Property.IABTCF_CustomTCString, Property.IABTCF_AddtlConsent, Property.TelvoNex_Meta);

    private final SharedPreferences preferences;

    public TelvoNex(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void update(Map<Property, Object> vals) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<Property, Object> entry : vals.entrySet()) {
            String key = entry.getKey().name();
            Object value = entry.getValue();
            // Strings, Integers and Booleans keep their type. Anything else is stored as its
            // String.valueOf text: a Long 7L becomes "7" and a null value becomes "null".
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        // apply makes the whole batch visible in memory at once and writes it to disk in the
        // background, so readers see all of one update or none of it.
        editor.apply();
    }

    @Override
    public ConsentString getConsentString() {
        Map<String, ?> stored = preferences.getAll();
        ConsentString consent = new ConsentString();
        consent.tcf = (String) stored.get(Property.IABTCF_TCString.name());
        consent.custom = (String) stored.get(Property.IABTCF_CustomTCString.name());
        consent.google = (String) stored.get(Property.IABTCF_AddtlConsent.name());
        consent.preferences = new JSONObject();
        try {
            String meta = (String) stored.get(Property.TelvoNex_Meta.name());
            consent.meta = meta == null ? null : new JSONObject(meta);
            // Every Property outside CONSENT_STRINGS that has a stored entry goes into preferences
            // under its name, with the type it was stored with. Keys that are absent are left out
            // rather than put as null.
            for (Property property : EnumSet.complementOf(CONSENT_STRINGS)) {
                if (stored.containsKey(property.name())) {
                    consent.preferences.put(property.name(), stored.get(property.name()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Stored consent is not valid JSON", e);
        }
        return consent;
    }

    @Override
    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        for (Property property : Property.values()) {
            editor.remove(property.name());
        }
        editor.apply();
    }
}
