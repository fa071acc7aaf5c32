package io.adn.sdk.internal.common.logger

import android.util.Log

/**
 * SDK-wide log output. Errors are always written; debug and internal messages only while
 * verbose logging is on ([setVerbose]).
 */
internal object Logger {
    /**
     * Volatile makes a setVerbose call on one thread visible to loggers on other threads without
     * locking.
     */
    @Volatile
    private var verbose: Boolean = false

    val isVerbose: Boolean
        get() = verbose

    fun setVerbose(isVerbose: Boolean) {
        verbose = isVerbose
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    /**
     * throwable.message may be null; the stack trace is logged either way.
     */
    fun e(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }

    fun d(tag: String, message: String) {
        if (verbose) Log.d(tag, message)
    }

    /**
     * SDK internals such as the raw bid token; verbose only.
     */
    fun internal(tag: String, message: String) {
        // Checking verbose here keeps internal messages such as the raw bid token out of the log
        // while verbose is off.
        if (verbose) Log.v(tag, message)
    }
}
