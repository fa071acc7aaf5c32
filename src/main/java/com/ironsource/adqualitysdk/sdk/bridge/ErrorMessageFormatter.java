package com.ironsource.adqualitysdk.sdk.bridge;

import com.ironsource.adqualitysdk.sdk.StringFog;

/**
 * Puts the hidden message prefix in front of the detail text. The prefix goes through
 * {@link StringFog#decrypt}, which hands it back as it is; nothing is decoded here.
 */
public final class ErrorMessageFormatter {

    private ErrorMessageFormatter() {
    }

    public static String format(String data, String key, String detail) {
        // The key goes only to decrypt. The prefix is exactly the data passed in.
        return StringFog.decrypt(data, key) + detail;
    }
}
