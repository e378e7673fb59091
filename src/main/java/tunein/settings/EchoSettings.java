/*
 * Static accessors for sharing and polling-interval options, stored through TuneIn's preference
 * helpers. The interval setters take an int, multiply it by 1000 and store the result as a long,
 * so 30 is stored as 30000.
 */
package tunein.settings;

import tunein.library.common.TuneIn;

public class EchoSettings {
    public static boolean getEchoShareEnabled() {
        return TuneIn.readPreference("echoShareEnabled", false);
    }

    public static long getEchoStreamCountPollingInterval() {
        // With Long.MAX_VALUE as the default, a missing value reads as the largest possible
        // interval.
        return TuneIn.readPreference("echoStreamPollingFrequency", Long.MAX_VALUE);
    }

    public static void setEchoCountPollingInterval(int echoCountPollingInterval) {
        TuneIn.writePreference("echoCountPollingFrequency", (long) (echoCountPollingInterval * 1000));
    }

    public static void setEchoShareEnabled(boolean newEchoShareEnabled) {
        TuneIn.writePreference("echoShareEnabled", newEchoShareEnabled);
    }

    public static void setEchoStreamPollingInterval(int echoStreamPollingInterval) {
        TuneIn.writePreference("echoStreamPollingFrequency", (long) (echoStreamPollingInterval * 1000));
    }
}
