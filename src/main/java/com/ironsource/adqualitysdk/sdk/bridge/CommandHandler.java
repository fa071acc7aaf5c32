package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.ArrayList;

/**
 * Runs the command named by key with the given arguments; the result is the value handed back to
 * the caller, or null when the command answers through the callback.
 */
public interface CommandHandler {
    /**
     * args are read by position, as CommandArgs.arg does, which throws on a missing or mistyped
     * entry.
     */
    Object execute(CommandContext commandContext, String key, ArrayList args, ResolverContext resolver, CommandCallback callback);
}
