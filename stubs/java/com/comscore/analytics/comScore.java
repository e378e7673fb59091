/** Stand-in for the comScore analytics SDK: keeps its settings and the foreground and UX-activity state in memory; sends nothing. */
package com.comscore.analytics;

import android.content.Context;

public class comScore {
    private static Context sAppContext;
    private static String sCustomerC2;
    private static String sPublisherSecret;
    private static int sAutoUpdateSeconds;
    private static int sForegroundCount;
    private static boolean sUxActive;

    public static synchronized void setAppContext(Context context) {
        sAppContext = context;
    }

    public static synchronized void setCustomerC2(String customerC2) {
        sCustomerC2 = customerC2;
    }

    public static synchronized void setPublisherSecret(String publisherSecret) {
        sPublisherSecret = publisherSecret;
    }

    public static synchronized void enableAutoUpdate(int intervalSeconds, boolean foregroundOnly) {
        sAutoUpdateSeconds = intervalSeconds;
    }

    public static synchronized void onEnterForeground() {
        sForegroundCount++;
    }

    public static synchronized void onExitForeground() {
        sForegroundCount--;
    }

    public static synchronized void onUxActive() {
        sUxActive = true;
    }

    public static synchronized void onUxInactive() {
        sUxActive = false;
    }

    public static synchronized boolean isForeground() {
        return sForegroundCount > 0;
    }

    public static synchronized boolean isUxActive() {
        return sUxActive;
    }
}
