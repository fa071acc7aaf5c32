package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Answers a key that a command does not know: the callback hears that the method does not support
 * it.
 */
public final class UnsupportedCommand {
    private final CommandCallback callback;
    private final String method;
    private final String key;

    /**
     * commandContext is not kept.
     */
    public UnsupportedCommand(CommandContext commandContext, CommandCallback callback, String method, String key) {
        this.callback = callback;
        this.method = method;
        this.key = key;
    }

    public void execute(Object source) {
        // source is the argument given to execute, not the context's source.
        callback.onError("Unsupported command " + method + "." + key + " from " + source);
    }
}
