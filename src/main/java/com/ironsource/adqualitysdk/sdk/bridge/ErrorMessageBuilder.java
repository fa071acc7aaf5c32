package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Builds the detail text of an error message: prefix, value and suffix appended to the builder.
 */
public final class ErrorMessageBuilder {

    private ErrorMessageBuilder() {
    }

    /**
     * This appends to the caller's builder, so earlier text stays in front. For example, "[" + "x"
     * + "]" on an empty builder gives "[x]".
     */
    public static String build(String prefix, String suffix, StringBuilder builder, String value) {
        return builder.append(prefix).append(value).append(suffix).toString();
    }
}
