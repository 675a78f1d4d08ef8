package com.telvonex.inapplib;

/**
 * Implementing this interface allows you to react on the requests of the
 * javascript framework inside the webview.
 */
public interface JsProxyInterface {
    /**
     * This gets called, when the TelvoNex UI is shown.
     */
    void onShowUi();

    /**
     * This gets called, when the TelvoNex UI is hidden.
     */
    void onHideUi();

    /**
     * This gets called, when the javascript framework requests the consent
     * string/preferences.
     * @return the current consent string object.
     */
    ConsentString onRequestConsentString();

    /**
     * This gets called, when the javascript framework delivers a new consent
     * string / new preferences.
     * @param consentString The new consent string object.
     */
    void onReceiveConsentString(ConsentString consentString);
}
