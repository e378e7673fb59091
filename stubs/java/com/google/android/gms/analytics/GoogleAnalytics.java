/** Stand-in for Google Play services' GoogleAnalytics: keeps the activity starts and stops it is told of in memory; sends nothing. */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final List<String> mActivityReports = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    private final java.util.Map<String, Tracker> mTrackers = new java.util.HashMap<>();

    /** One tracker per tracking id. */
    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = mTrackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            mTrackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public synchronized void reportActivityStart(Activity activity) {
        mActivityReports.add("start " + activity.getClass().getName());
    }

    public synchronized void reportActivityStop(Activity activity) {
        mActivityReports.add("stop " + activity.getClass().getName());
    }

    public synchronized List<String> getActivityReports() {
        return new ArrayList<>(mActivityReports);
    }
}
