/** Stand-in for Crashlytics: keeps log lines, caught exceptions, keys and the user id in memory and in logcat; sends nothing. */
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String LOG_TAG = "Crashlytics";

    private static final List<String> sLog = new ArrayList<>();
    private static final List<Throwable> sExceptions = new ArrayList<>();
    private static final Map<String, String> sKeys = new HashMap<>();
    private static String sUserIdentifier;

    public static synchronized void log(String message) {
        Log.d(LOG_TAG, message);
        sLog.add(message);
    }

    public static synchronized void logException(Throwable throwable) {
        Log.d(LOG_TAG, "logException", throwable);
        sExceptions.add(throwable);
    }

    public static synchronized void setString(String key, String value) {
        sKeys.put(key, value);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static synchronized List<String> getLog() {
        return new ArrayList<>(sLog);
    }

    public static synchronized List<Throwable> getExceptions() {
        return new ArrayList<>(sExceptions);
    }
}
