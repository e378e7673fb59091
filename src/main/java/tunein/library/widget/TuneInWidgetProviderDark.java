/*
 * Variant of the standard provider with its own log tag; its class name also gives it a separate
 * active flag and analytics label.
 */
package tunein.library.widget;

import tunein.log.LogHelper;

public class TuneInWidgetProviderDark extends TuneInWidgetProvider {
    private static final String LOG_TAG = LogHelper.getTag(TuneInWidgetProviderDark.class);
    private static TuneInWidgetProviderDark sInstance;

    public TuneInWidgetProviderDark() {
        super(LOG_TAG);
    }

    /**
     * Creates the shared instance on the first call under the class lock, so concurrent callers
     * get the same object.
     */
    public static TuneInWidgetProviderDark getInstance() {
        TuneInWidgetProviderDark tuneInWidgetProviderDark;
        synchronized (TuneInWidgetProviderDark.class) {
            if (sInstance == null) {
                sInstance = new TuneInWidgetProviderDark();
            }
            tuneInWidgetProviderDark = sInstance;
        }
        return tuneInWidgetProviderDark;
    }
}
