/*
 * Debug logger for the ad SDK that forwards to LogHelper under the "Obleno" tag; d and debug2
 * simply call debug, and info() logs an empty message.
 */
package com.obleno.debug;

import tunein.log.LogHelper;

/**
 * The ad SDK's debug log. Nothing is written unless DEBUG is set.
 */
public class Awp {
    private static final String LOG_TAG = "Obleno";

    /**
     * Public and mutable, and read on each call, so changing it takes effect from the next
     * message.
     */
    public static boolean DEBUG = false;

    public static void d(String message) {
        debug(message);
    }

    public static void debug(String message) {
        if (DEBUG) {
            LogHelper.d(LOG_TAG, message);
        }
    }

    public static void debug2(String message) {
        debug(message);
    }

    public static void error(String message) {
        if (DEBUG) {
            LogHelper.e(LOG_TAG, message);
        }
    }

    public static void info() {
        info("");
    }

    public static void info(String message) {
        if (DEBUG) {
            LogHelper.i(LOG_TAG, message);
        }
    }
}
