package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Receives the answer of a command that cannot be given as a return value.
 */
public interface CommandCallback {
    /**
     * The message is meant for reading, as UnsupportedCommand builds it.
     */
    void onError(String message);
}
