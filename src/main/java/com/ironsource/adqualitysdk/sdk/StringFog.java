package com.ironsource.adqualitysdk.sdk;

/**
 * Holder of the hidden string constants. The hidden values are not recovered in this code base:
 * decrypt hands back the text it is given, unchanged, and no decoder is written.
 */
public final class StringFog {

    private StringFog() {
    }

    /**
     * The key is never read, and the data is returned unchanged.
     */
    public static String decrypt(String data, String key) {
        return data;
    }
}
