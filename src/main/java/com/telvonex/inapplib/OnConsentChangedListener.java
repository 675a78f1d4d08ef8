package com.telvonex.inapplib;

/**
 * To be notified if the users consent changed, implement this interface.
 */
@FunctionalInterface
public interface OnConsentChangedListener {
    /**
     * This function gets called if a setting of the users consent changed.
     * @param store The <b>new</b> store of consent values.
     * @param changedProperty The property which caused this change event.
     */
    void onConsentChanged(TelvoNexStore store, Property changedProperty);
}
