package com.ironsource.adqualitysdk.sdk.bridge;

import android.util.Log;

/**
 * Logs a failure of a command, with the source that issued it.
 */
public final class CommandErrorLogger {
    private static final String TAG = "CommandErrorLogger";

    private CommandErrorLogger() {
    }

    public static void log(Object source, String message, Throwable error, Object details) {
        // Details appear after the source only when not null. error is passed to Log.e as given.
        Log.e(TAG, message + " (source: " + source + (details == null ? "" : ", " + details) + ")", error);
    }
}
