package com.telvonex.inapplib;

import java.util.Map;

/**
 * Use this interface to read and modify user consent settings.
 */
public interface TelvoNexStore {
    /**
     * Updates all user consent settings.
     * @param vals Map with the new settings.
     */
    void update(Map<Property, Object> vals);

    /**
     * Get the string object containing all relevant consent data.
     * @return The consent string object.
     */
    ConsentString getConsentString();

    /**
     * Delete all settings.
     */
    void clear();
}
