/*
 * Wraps android.util.Log so that output happens only while the static DEBUG flag is true; with the
 * default false, every call does nothing.
 */
package com.beltadex.tuneinadsdkv2.util;

import android.util.Log;

public class LogHelper {

    public static boolean DEBUG = false;

    public static void d(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (DEBUG) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (DEBUG) {
            Log.e(tag, message, throwable);
        }
    }

    public static void w(String tag, String message) {
        if (DEBUG) {
            Log.w(tag, message);
        }
    }
}
