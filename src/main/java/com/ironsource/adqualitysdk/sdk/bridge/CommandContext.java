package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * The context a command runs in: the source object that issued it.
 */
public final class CommandContext {
    /**
     * The source is set once at construction and is not checked for null.
     */
    private final Object source;

    public CommandContext(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
