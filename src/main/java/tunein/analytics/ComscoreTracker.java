/*
 * Starts the ComScore SDK when AnalyticsSettings allows it and then forwards foreground and UX
 * activity events to it. init sets a static flag under the class lock, and every track method
 * checks that flag first, so calls made before a successful init are silently skipped.
 */
package tunein.analytics;

import android.content.Context;

import com.comscore.analytics.comScore;

public class ComscoreTracker {
    private static final String LOG_TAG = ComscoreTracker.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Only init sets this and nothing here clears it, so disabling ComScore later does not stop
     * tracking that already started.
     */
    private static boolean sIsInit = false;

    private static void debug(String message) {
    }

    public static void init(Context platformContext) {
        synchronized (ComscoreTracker.class) {
            if (AnalyticsSettings.isComScoreAllowed()) {
                debug("Comscore init");
                comScore.setAppContext(platformContext);
                comScore.setCustomerC2("YOUR_COMSCORE_CUSTOMER_C2");
                comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");
                comScore.enableAutoUpdate(60, false);
                sIsInit = true;
            }
        }
    }

    /**
     * Reads under the same lock that init writes under, so other threads see the flag once it is
     * set.
     */
    private static boolean isInit() {
        synchronized (ComscoreTracker.class) {
            return sIsInit;
        }
    }

    public static void trackForegroundEntered() {
        if (isInit()) {
            debug("foregroundEntered");
            comScore.onEnterForeground();
        }
    }

    public static void trackForegroundExited() {
        if (isInit()) {
            debug("foregroundExited");
            comScore.onExitForeground();
        }
    }

    public static void trackStart() {
        if (isInit()) {
            debug("start");
            comScore.onUxActive();
        }
    }

    public static void trackStop() {
        if (isInit()) {
            debug("stop");
            comScore.onUxInactive();
        }
    }
}
