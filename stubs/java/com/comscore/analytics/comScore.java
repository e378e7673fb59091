/** Stand-in for the comScore analytics SDK: counts foreground entries and exits in memory; sends nothing. */
package com.comscore.analytics;

import android.content.Context;

/**
 * Ignores setup calls; enter and exit move a counter that isForeground tests.
 */
public class comScore {
    private static int sForegroundCount;

    public static void setAppContext(Context context) {
    }

    public static void setCustomerC2(String customerC2) {
    }

    public static void setPublisherSecret(String publisherSecret) {
    }

    public static void enableAutoUpdate(int intervalSeconds, boolean foregroundOnly) {
    }

    public static synchronized void onEnterForeground() {
        sForegroundCount++;
    }

    public static synchronized void onExitForeground() {
        sForegroundCount--;
    }

    public static void onUxActive() {
    }

    public static void onUxInactive() {
    }

    public static synchronized boolean isForeground() {
        return sForegroundCount > 0;
    }
}
