/*
 * Fires the tracking URLs configured in a TrackingInfo for ad lifecycle events, by looking up
 * lists of Tracker objects and calling execute on each. Every public entry point locks on this
 * instance. Start, quartiles, midpoint, complete and impression are latched in a map so each fires
 * at most once per EventTracker, while report and click events fire on every call. Tracker lists
 * come either from the trackingEvents map by lowercase key or from dedicated lists on
 * TrackingInfo. On the main thread each request is handed to AsyncTask's background executor;
 * otherwise it runs inline while the caller still holds the lock.
 */
package com.obleno.tracker;

import android.os.AsyncTask;
import android.os.Looper;

import com.obleno.debug.Awp;

import java.util.ArrayList;
import java.util.HashMap;

public class EventTracker {

    /**
     * Latch per one-shot event name; entries are only ever set to true here, so once set the
     * matching method logs an error and sends nothing.
     */
    private HashMap<String, Boolean> tracked = new HashMap<>();
    public TrackingInfo _trackingInfo;

    public EventTracker(TrackingInfo trackingInfo) {
        this._trackingInfo = trackingInfo;
    }

    /**
     * Callers must pass a non-null list, since size() is read first; null entries are skipped and
     * each element is cast to Tracker. Inline execution means a blocking request delays every
     * other synchronized method on this tracker until it returns.
     */
    private void executeOnCollection(final AdEvent event, ArrayList aTrackers) {
        int numberTrackers = aTrackers.size();
        Awp.debug("tracking event:" +event.getType() + " found " + numberTrackers + " mathces");
        for (int i = 0; i < numberTrackers; i++) {
            final Tracker tracker = (Tracker) aTrackers.get(i);

            if (tracker != null) {
                Awp.debug("executing tracking event:" +event.getType());
                // Network requests must not run on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // The async task runs after this method and its lock have returned, so
                    // ordering between trackers is left to AsyncTask's executor.
                    AsyncTask.execute(new Runnable() {

                        @Override
                        public void run() {
                            tracker.execute(event, _trackingInfo);
                        }
                    });
                } else {
                    tracker.execute(event, _trackingInfo);
                }
            }
        }
    }

    /**
     * Returns the list stored in trackingEvents itself rather than a copy, or a fresh empty list
     * when the map or key is missing, so callers never get null from here; the nested lock is
     * reentrant for callers already holding it.
     */
    private ArrayList getTrackingEventArray(String keyName) {
        synchronized (this) {
            ArrayList aTrackers = new ArrayList();

            if (this._trackingInfo.trackingEvents != null && this._trackingInfo.trackingEvents.get(keyName) !=null) {
                aTrackers = this._trackingInfo.trackingEvents.get(keyName);
            }
            else {
                Awp.debug("No tracking events found! for: " + keyName);
            }

            return aTrackers;
        }
    }

    /**
     * Not latched: each call fires the trackers under the 5seconds key again.
     */
    public void onAdReport(AdEvent event) {

        synchronized (this) {
            Awp.info();

            ArrayList trackingEventArray = getTrackingEventArray("5seconds");
            executeOnCollection(event, trackingEventArray);
        }
    }

    /**
     * Passes clickTracking straight through, with no map lookup and no latch.
     */
    public void onClickTracking(AdEvent event) {
        synchronized (this) {
            Awp.info();
            executeOnCollection(event, this._trackingInfo.clickTracking);
        }
    }

    public void onCreativeView(AdEvent event) {
        synchronized (this) {
            ArrayList trackingEventArray = getTrackingEventArray("creativeview");
            executeOnCollection(event, trackingEventArray);
        }
    }

    /**
     * Fires the dedicated customClicks list first, then any trackers under customclick, so a
     * tracker in both runs twice.
     */
    public void onCustomClick(AdEvent event) {
        synchronized (this) {
            Awp.info();

            executeOnCollection(event, this._trackingInfo.customClicks);

            ArrayList trackingEventArray = getTrackingEventArray("customclick");
            executeOnCollection(event, trackingEventArray);
        }
    }

    /**
     * The latch is set before the lookup, so even an empty complete list marks the event done; a
     * second call only logs an error.
     */
    public void onVideoComplete(AdEvent event) {
        synchronized (this) {
            Awp.info();
            Boolean hasTrackEventComplete = tracked.get("onVideoComplete");

            if (hasTrackEventComplete !=null && hasTrackEventComplete.equals(true)) {
                Awp.error("already tracked the onVideoComplete");
            } else {
                tracked.put("onVideoComplete", true);
                ArrayList trackingEventArray = getTrackingEventArray("complete");
                executeOnCollection(event, trackingEventArray);
            }
        }
    }

    /**
     * Same one-shot pattern as onVideoComplete, keyed firstquartile.
     */
    public void onVideoFirstQuartile(AdEvent event) {
        synchronized (this) {
            Awp.info();
            Boolean hasTrackEventFirstQuartile = tracked.get("onVideoFirstQuartile");
            if (hasTrackEventFirstQuartile !=null && hasTrackEventFirstQuartile.equals(true)) {
                Awp.error("already tracked the onVideoFirstQuartile");
            } else {
                tracked.put("onVideoFirstQuartile", true);
                ArrayList trackingEventArray = getTrackingEventArray("firstquartile");
                executeOnCollection(event, trackingEventArray);
            }
        }
    }

    /**
     * One-shot, keyed midpoint.
     */
    public void onVideoMidPoint(AdEvent event) {
        synchronized (this) {
            Awp.info();
            Boolean hasPlayedEventMidPointTracked = tracked.get("onVideoMidPoint");
            if (hasPlayedEventMidPointTracked !=null && hasPlayedEventMidPointTracked.equals(true)) {

                Awp.error("already tracked the onVideoMidPoint");
            } else {
                tracked.put("onVideoMidPoint", true);
                ArrayList trackingEventArray = getTrackingEventArray("midpoint");
                executeOnCollection(event, trackingEventArray);
            }
        }
    }

    /**
     * One-shot, keyed start; the first call fires, later calls are logged and ignored.
     */
    public void onVideoStart(AdEvent event) {
        synchronized (this) {
            Awp.info();
            Boolean hasPlayedEvent = tracked.get("onVideoStart");
            if (hasPlayedEvent !=null && hasPlayedEvent.equals(true)) {
                Awp.error("already tracked the onVideoStart");
            } else {
                tracked.put("onVideoStart", true);
                ArrayList trackingEventArray = getTrackingEventArray("start");
                executeOnCollection(event, trackingEventArray);
            }
        }
    }

    /**
     * One-shot, keyed thirdquartile.
     */
    public void onVideoThirdQuartile(AdEvent event) {
        synchronized (this) {
            Awp.info();
            Boolean hasPlayedEventThridQuartile = tracked.get("onVideoThirdQuartile");

            if (hasPlayedEventThridQuartile !=null && hasPlayedEventThridQuartile.equals(true)) {
                Awp.error("already tracked the onVideoThirdQuartile");
            } else {
                tracked.put("onVideoThirdQuartile", true);
                ArrayList trackingEventArray = getTrackingEventArray("thirdquartile" );
                executeOnCollection(event, trackingEventArray);
            }
        }
    }

    /**
     * Fires three sources in order, all behind one latch: the impressions list, the
     * eTagImpressions list when present, then trackers under the impression key. impressions must
     * be non-null, since its size is read before any check.
     */
    public void trackImpression(AdEvent event) {
        synchronized (this) {
            Boolean hasTrackImpression = tracked.get("trackImpression");

            if (hasTrackImpression !=null && hasTrackImpression.equals(true)) {
                Awp.error("already tracked the impression");
            } else {
                tracked.put("trackImpression", true);
                if (this._trackingInfo.impressions.size() > 0) {
                    Awp.debug("track impressions, number of impression urls: " +this._trackingInfo.impressions.size());
                } else {
                    Awp.debug("track impressions, number of impression urls urls: 0");
                }

                executeOnCollection(event, this._trackingInfo.impressions);

                // A null e-tag impression list is logged as 0 and skipped.
                if (this._trackingInfo.eTagImpressions != null) {
                    Awp.debug("track e tag impressions, number of e tag impression urls: " +this._trackingInfo.eTagImpressions.size());
                } else {
                    Awp.debug("track e tag impressions, number of e tag impression urls: 0");
                }

                if (this._trackingInfo.eTagImpressions != null) {
                    executeOnCollection(event, this._trackingInfo.eTagImpressions);
                }

                ArrayList trackingEventArray = getTrackingEventArray("impression");
                executeOnCollection(event, trackingEventArray);
            }

        }
    }
}
