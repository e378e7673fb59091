/**
 * Stand-in for mediarouter-v7's MediaRouter: offers the phone's own default route and one Cast
 * route, a Chromecast (its CastDevice in the route's extras). Selecting a route tells the
 * callbacks whose selector the route matches, on the calling thread, as the real router does on
 * the main thread.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

    public static final String DEFAULT_ROUTE_ID = "android/.support.v7.media.SystemMediaRouteProvider:DEFAULT_ROUTE";
    public static final String CAST_DEVICE_ID = "stand-in-chromecast";
    public static final String CAST_ROUTE_ID = "com.google.android.gms/.cast.media.CastMediaRouteProviderService:" + CAST_DEVICE_ID;

    private static MediaRouter sInstance;

    private final List<CallbackRecord> mCallbackRecords = new ArrayList<>();
    private final RouteInfo mDefaultRoute;
    private final List<RouteInfo> mRoutes;
    private RouteInfo mSelectedRoute;

    private MediaRouter() {
        mDefaultRoute = new RouteInfo(this, DEFAULT_ROUTE_ID, "Phone", null, new Bundle());
        Bundle castExtras = new Bundle();
        new CastDevice(CAST_DEVICE_ID, "Chromecast").putInBundle(castExtras);
        RouteInfo castRoute = new RouteInfo(this, CAST_ROUTE_ID, "Chromecast", CastMediaControlIntent.CATEGORY_CAST, castExtras);
        mRoutes = Collections.unmodifiableList(Arrays.asList(mDefaultRoute, castRoute));
        mSelectedRoute = mDefaultRoute;
    }

    /**
     * Any thread and a null context are accepted; mediarouter-v7 throws IllegalStateException off
     * the main thread and IllegalArgumentException for a null context.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        // Re-adding a callback replaces its selector, and flags are ignored; mediarouter-v7 merges
        // the new selector and flags into the existing registration.
        removeCallback(callback);
        mCallbackRecords.add(new CallbackRecord(callback, selector));
    }

    public void removeCallback(Callback callback) {
        for (int i = mCallbackRecords.size() - 1; i >= 0; i--) {
            if (mCallbackRecords.get(i).mCallback == callback) {
                mCallbackRecords.remove(i);
            }
        }
    }

    public List<RouteInfo> getRoutes() {
        return mRoutes;
    }

    public RouteInfo getDefaultRoute() {
        return mDefaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return mSelectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        if (route == mSelectedRoute) {
            return;
        }
        RouteInfo previous = mSelectedRoute;
        mSelectedRoute = route;
        for (CallbackRecord record : new ArrayList<>(mCallbackRecords)) {
            if (record.wants(previous)) {
                record.mCallback.onRouteUnselected(this, previous);
            }
        }
        for (CallbackRecord record : new ArrayList<>(mCallbackRecords)) {
            if (record.wants(route)) {
                record.mCallback.onRouteSelected(this, route);
            }
        }
    }

    private void notifyVolumeChanged(RouteInfo route) {
        for (CallbackRecord record : new ArrayList<>(mCallbackRecords)) {
            if (record.wants(route)) {
                record.mCallback.onRouteVolumeChanged(this, route);
            }
        }
    }

    private static final class CallbackRecord {
        private final Callback mCallback;
        private final MediaRouteSelector mSelector;

        CallbackRecord(Callback callback, MediaRouteSelector selector) {
            mCallback = callback;
            mSelector = selector;
        }

        boolean wants(RouteInfo route) {
            return route.matchesSelector(mSelector);
        }
    }

    public static final class RouteInfo {
        private static final int VOLUME_MAX = 20;

        private final MediaRouter mRouter;
        private final String mId;
        private final String mName;
        private final String mControlCategoryPrefix;
        private final Bundle mExtras;
        private int mVolume = VOLUME_MAX / 2;

        RouteInfo(MediaRouter router, String id, String name, String controlCategoryPrefix, Bundle extras) {
            mRouter = router;
            mId = id;
            mName = name;
            mControlCategoryPrefix = controlCategoryPrefix;
            mExtras = extras;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        /** A route matches when it offers one of the selector's control categories. */
        public boolean matchesSelector(MediaRouteSelector selector) {
            // The default route has no prefix here, so it matches no selector; mediarouter-v7's
            // default route offers the live audio and video categories.
            if (mControlCategoryPrefix == null || selector == null) {
                return false;
            }
            for (String category : selector.getControlCategories()) {
                // A prefix test; mediarouter-v7 matches only categories equal to those a route
                // publishes.
                if (category.startsWith(mControlCategoryPrefix)) {
                    return true;
                }
            }
            return false;
        }

        public void requestUpdateVolume(int delta) {
            // Applies the change at once (10 + 15 clamps to 20) and notifies synchronously;
            // mediarouter-v7 only forwards the request to the route's provider.
            int volume = Math.max(0, Math.min(VOLUME_MAX, mVolume + delta));
            if (volume != mVolume) {
                mVolume = volume;
                mRouter.notifyVolumeChanged(this);
            }
        }
    }

    /** The route providers' description; the stand-in's providers never change. */
    public static final class ProviderInfo {
    }

    public static abstract class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
        }

        public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
        }
    }
}
