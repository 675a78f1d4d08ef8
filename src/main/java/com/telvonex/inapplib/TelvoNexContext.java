/*
 * Holds a domain string that is set once and read back unchanged.
 */
package com.telvonex.inapplib;

public class TelvoNexContext {

    private final String domain;

    public TelvoNexContext (String domain) {
        this.domain = domain;
    }

    public String getDomain () {
        return domain;
    }
}
