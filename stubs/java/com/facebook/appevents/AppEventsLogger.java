/** Stand-in for the Facebook SDK's AppEventsLogger: counts app activations in memory; sends nothing. */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private static int sActivations;

    public static synchronized void activateApp(Context context) {
        sActivations++;
    }

    public static synchronized int getActivations() {
        return sActivations;
    }
}
