/*
 * Static wrappers over android.util.Log's e, w, i, d and v levels, each passing its message
 * through String.valueOf before logging.
 */
package me.welretor.util;

import android.util.Log;

/**
 * The app's logger: a thin front for android.util.Log. A null message is logged as "null"
 * (Log rejects null messages).
 */
public class DDLog {

    public static final String DEFAULT_TAG = "Welretor";

    private DDLog() {
    }

    /**
     * The only overload without a tag; it logs under DEFAULT_TAG.
     */
    public static void e(String message) {
        Log.e(DEFAULT_TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * The throwable's stack trace is logged together with the message at debug level.
     */
    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }
}
