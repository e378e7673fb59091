/** Stand-in for Crashlytics: keeps log lines in memory, and writes them and caught exceptions to logcat; sends nothing. */
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String LOG_TAG = "Crashlytics";

    private static final List<String> sLog = new ArrayList<>();

    public static synchronized void log(String message) {
        Log.d(LOG_TAG, message);
        sLog.add(message);
    }

    public static void logException(Throwable throwable) {
        Log.d(LOG_TAG, "logException", throwable);
    }

    public static void setString(String key, String value) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static synchronized List<String> getLog() {
        return new ArrayList<>(sLog);
    }
}
