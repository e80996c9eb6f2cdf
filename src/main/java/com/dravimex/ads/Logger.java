package com.dravimex.ads;

import android.util.Log;

/**
 * The ad library's log, written to android.util.Log under one tag.
 */
final class Logger {
    /**
     * One tag, so every line of the library can be filtered together.
     */
    private static final String TAG = "DravimexAds";

    static void info(String message) {
        Log.i(TAG, message);
    }

    static void warn(String message) {
        Log.w(TAG, message);
    }

    /**
     * Also logs the cause's stack trace.
     */
    static void warnWithCause(String message, Throwable cause) {
        Log.w(TAG, message, cause);
    }

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void errorWithCause(String message, Throwable cause) {
        Log.e(TAG, message, cause);
    }

    /**
     * For errors that are expected and change nothing; only logged at debug level.
     */
    static void ignoreError(String message, Throwable cause) {
        // Debug level, so hidden wherever the log is filtered at info or above.
        Log.d(TAG, message, cause);
    }

    /**
     * Stands where a debug message was once written; does nothing.
     */
    static void noOp() {
    }
}
