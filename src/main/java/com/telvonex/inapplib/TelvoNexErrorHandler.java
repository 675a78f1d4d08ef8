package com.telvonex.inapplib;

/**
 * Inherit from this interface to implement the TelvoNex error handling logic.
 */
@FunctionalInterface
public interface TelvoNexErrorHandler {
    /**
     * Called if any kind of exception occurs.
     * @param exception The error.
     */
    void onTelvoNexError(Exception exception);
}
