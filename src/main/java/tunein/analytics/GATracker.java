/*
 * Sends Google Analytics events and screen views through one shared Tracker, which init must
 * supply before the first getInstance call; otherwise the singleton keeps a null tracker and every
 * send and sample-rate call is skipped with a warning. Custom dimensions given to addDimension
 * wait in a queue, are attached to the next hit (event or screen view) and are then cleared. Event
 * reports can also carry extra dimensions for that hit alone. A screen's name comes from the
 * screen itself or, failing that, from a raw properties resource keyed by the screen's class name.
 */
package tunein.analytics;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import tunein.analytics.AnalyticsConstants.CustomDimension;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.model.report.EventReport;

public class GATracker implements EventReporter {
    private static final String LOG_TAG = GATracker.class.getSimpleName();
    private static final String GA_SCREENS_CONFIG = "raw/ga_screens";
    private static GATracker instance;
    private static Tracker sTrackerInstance;

    private final Tracker mTracker;
    /**
     * Dimensions waiting for the next hit, guarded by locking on the map itself; a second
     * addDimension with the same key before a hit replaces the earlier value.
     */
    private final Map<CustomDimension, String> dimensionQueue;
    /**
     * Maps fully qualified class names to screen names; stays empty if the resource can't be read,
     * so only screens that supply their own name get tracked.
     */
    private final Properties trackedScreens;

    private GATracker() {
        mTracker = getTracker();

        // Runs after mTracker is assigned, so the rate reaches the tracker only when init ran
        // first.
        setSampleRate(Globals.getGaTrackerSampleRate());

        dimensionQueue = new HashMap<>();
        trackedScreens = new Properties();

        Resources resources = TuneIn.get().getResources();
        // Resolved by name at runtime; a missing resource gives id 0, so openRawResource throws,
        // the catch below logs it, and trackedScreens stays empty.
        int resId = resources.getIdentifier(GA_SCREENS_CONFIG, "raw", TuneIn.get().getPackageName());
        InputStream is = null;
        try {
            is = resources.openRawResource(resId);
            trackedScreens.load(is);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error reading GA screens config file: " + e.getMessage(), e);
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error closing input stream for GA screens properties: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still build only
     * one GATracker.
     */
    public static GATracker getInstance() {
        synchronized (GATracker.class) {
            if (instance == null) {
                instance = new GATracker();
            }
            return instance;
        }
    }

    private Tracker getTracker() {
        synchronized (this) {
            return sTrackerInstance;
        }
    }

    private boolean isInit()
	{
        if(mTracker == null) {
            Log.w(LOG_TAG, "Not initialized");
            return false;
        }
        return true;
    }

    /**
     * Only stores the tracker; a GATracker created earlier keeps the value it copied in its
     * constructor.
     */
    public static void init(Tracker sTrackerInstance)
	{
        synchronized (GATracker.class) {
            GATracker.sTrackerInstance = sTrackerInstance;
        }
    }

    private void trackEvent(@NonNull String category, @NonNull String action, String label,
                            Map<CustomDimension, String> extraDimensions)
	{
        if(!isInit()) {
            return;
        }

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category).setAction(action);
        if(label != null) {
            eventBuilder.setLabel(label);
        }

        // add dimensions
        synchronized (dimensionQueue) {
            // Draining and clearing inside one lock means a dimension added concurrently lands on
            // this hit or the next one, never neither.
            for(Map.Entry<CustomDimension, String> cd : dimensionQueue.entrySet()) {
                eventBuilder.setCustomDimension(cd.getKey().getIndex(), cd.getValue());
            }
            dimensionQueue.clear();
        }

        // Set after the queued ones, so for the same index the per-event value overrides a queued
        // value.
        if(extraDimensions != null) {
            for(Map.Entry<CustomDimension, String> cd : extraDimensions.entrySet()) {
                eventBuilder.setCustomDimension(cd.getKey().getIndex(), cd.getValue());
            }
        }

        mTracker.send(eventBuilder.build());
    }

    private void trackScreen(String screenName)
	{
        if(!isInit()) {
            return;
        }

        // Setting the name on the tracker keeps it for later hits from this tracker, not just this
        // screen view.
        mTracker.setScreenName(screenName);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        // add dimensions
        synchronized (dimensionQueue) {
            for(Map.Entry<CustomDimension, String> cd : dimensionQueue.entrySet()) {
                builder.setCustomDimension(cd.getKey().getIndex(), cd.getValue());
            }
            dimensionQueue.clear();
        }

        mTracker.send(builder.build());
    }

    public void addDimension(CustomDimension key, String value) {
        synchronized (dimensionQueue) {
            dimensionQueue.put(key, value);
        }
    }

    @Override
    public void reportEvent(EventReport report) {
        // Invalid reports are dropped; a guide id travels as a GUIDE_ID dimension on this event
        // only and does not enter the shared queue.
        if(report.isValid()) {
            Map<CustomDimension, String> extraDimensions = null;
            if(report.getGuideId() != null) {
                extraDimensions = new HashMap<>();
                extraDimensions.put(CustomDimension.GUIDE_ID, report.getGuideId());
            }
            trackEvent(report.getCategory(), report.getAction(), report.getLabel(), extraDimensions);
        } else {
            Log.e(LOG_TAG, "Invalid report, ignoring");
        }
    }

    public void setSampleRate(double percentage)
	{
        if(!isInit()) {
            return;
        }

        mTracker.setSampleRate(percentage);
    }

    public void trackScreen(GATrackableScreen screen) {
        String screenName = null;

        // An explicit name wins; an empty one falls back to the class-name lookup, and if that
        // also yields nothing, no screen view is sent.
        if(!TextUtils.isEmpty(screen.getGAScreenName())) {
            screenName = screen.getGAScreenName();
        } else {
            screenName = trackedScreens.getProperty(screen.getClass().getName());
        }

        if(!TextUtils.isEmpty(screenName)) {
            trackScreen(screenName);
        }
    }
}
