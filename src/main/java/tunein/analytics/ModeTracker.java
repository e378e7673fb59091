/*
 * Sets the current mode in Opml and announces it through AppLifecycleEvents with the app context;
 * clearMode sends null down the same path.
 */
package tunein.analytics;

import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;
import tunein.lifecycle.AppLifecycleEvents;

/**
 * Allows the current mode to be set
 */
public class ModeTracker {

    public static final String MODE_CAR = "car";
    public static final String MODE_AUTO = "auto";
    public static final String MODE_WEAR = "wear";

    public static void setMode(String mode) {
        Opml.setMode(mode);
        AppLifecycleEvents.onModeUpdated(TuneIn.get(), mode);
    }

    public static void clearMode() {
        setMode(null);
    }
}
