/*
 * Holds process-wide Chromecast routing state: a MediaRouter and selector built lazily when
 * casting is enabled, one registered route callback, the id of the route in use, and a timer for
 * retrying route attachment. The menu, route-attach and volume methods depend on mMediaRouter,
 * which only connectListener creates. Every route id change is mirrored into Globals. Options-menu
 * setup wires the cast button to the selector and hides the button unless casting is enabled and a
 * non-default route exists. preventPlayAttempt blocks playback with an alert while the current
 * activity is casting.
 */
package tunein.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tunein.audio.audiosession.AudioSessionController;
import tunein.base.views.ThemedAlertDialog;
import tunein.chromecast.ChromecastLocalState;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.ui.actvities.TuneInBaseActivity;
import tunein.views.chromecast.CastMediaRouteDialogFactory;

public class ChromeCastLocalController implements ChromecastLocalState {
    public static final String TAG = LogHelper.getTag(ChromeCastLocalController.class);

    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouter.Callback mMediaRouterCallback;
    private String mRouteId;
    /**
     * Bound to the looper of the thread that creates the singleton; it brings timer callbacks back
     * onto that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds at most one pending retry, and each new search replaces it.
     */
    private Timer mRouteSearchTimer;

    @VisibleForTesting
    static ChromeCastLocalController sInstance;

    private ChromeCastLocalController() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; tests can
     * replace sInstance.
     */
    public static ChromeCastLocalController getInstance() {
        if (sInstance == null) {
            sInstance = new ChromeCastLocalController();
        }
        return sInstance;
    }

    /**
     * Returns false when no router exists yet and otherwise defers to shouldEnableMenu.
     */
    private boolean hasRoutesNow(final MediaRouter mediaRouter) {
        if (mediaRouter != null) {
            return shouldEnableMenu(mediaRouter.getRoutes());
        }
        return false;
    }

    public static boolean isCasting() {
        return AudioSessionController.getInstance().isCasting();
    }

    private void listenForSelectCastMenuSelection() {
        LogHelper.d(TAG, "listenForSelection");

        if(mMediaRouter != null && mMediaRouterCallback != null) {
            // The discovery flag asks the router to scan actively for routes matching the selector
            // while this callback is registered.
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        }
    }

    private void stopListeningForSelectCastMenuSelection() {
        LogHelper.d(TAG, "stopListeningForSelection");

        if(mMediaRouter != null && mMediaRouterCallback != null) {
            mMediaRouter.removeCallback(mMediaRouterCallback);
            // Clearing the field means listenForSelectCastMenuSelection does nothing until
            // connectListener supplies a new callback.
            mMediaRouterCallback = null;
        }
    }

    /**
     * Selects routeId if it is among the current routes. Otherwise it schedules a retry 3000 ms
     * later, posted back through mHandler. Worked count: the first call with retries 0 plus
     * retries 1 and 2 gives at most three lookups, because retries 3 returns at once.
     */
    public void attachToExistingRoute(final String routeId, final int retries) {
        LogHelper.d("CastLocalController", "attachToExistingRoute: %s", retries);
        if(retries > 2 || mMediaRouter == null || TextUtils.isEmpty(routeId)) {
            // Try three times, then give up.
            return;
        }

        for (MediaRouter.RouteInfo route : mMediaRouter.getRoutes()) {
            if (TextUtils.equals(route.getId(), routeId)) {
                mMediaRouter.selectRoute(route);
                return;
            }
        }

        // Cancels any earlier pending retry so that only the latest search continues.
        if(mRouteSearchTimer != null) {
            mRouteSearchTimer.cancel();
        }

        mRouteSearchTimer = new Timer();
        // Captured locally because a later call may replace mRouteSearchTimer before this task
        // runs.
        final Timer timer = mRouteSearchTimer;
        final TimerTask task = new TimerTask() {
            public void run() {
                // Each timer runs a single task, so its thread can end once this task finishes.
                timer.cancel();
                // The task runs on the Timer's background thread, so the retry is posted to make
                // the MediaRouter calls on the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        attachToExistingRoute(routeId, retries + 1);
                    }
                });
            }
        };

        mRouteSearchTimer.schedule(task, 3000);
    }

    /**
     * Does nothing when Chromecast is disabled. On first use it builds the router and a selector
     * for the configured cast app id. It then replaces any registered callback with the new one,
     * so only one callback is registered at a time.
     */
    public void connectListener(final MediaRouter.Callback callback) {
        LogHelper.d(TAG, "connectListener");

        if (Globals.isChromeCastEnabled()) {
            if(mMediaRouter == null) {
                mMediaRouter = MediaRouter.getInstance(TuneIn.get());
                mMediaRouteSelector = new MediaRouteSelector.Builder()
                        .addControlCategory(CastMediaControlIntent.categoryForCast(Globals.getCastIdFromPreferenceKey()))
                        .build();
            }

            if(mMediaRouterCallback != null) {
                stopListeningForSelectCastMenuSelection();
            }

            mMediaRouterCallback = callback;
            listenForSelectCastMenuSelection();
        }
    }

    /**
     * Unregisters and forgets the callback; connectListener must be called again to resume
     * discovery.
     */
    public void disconnectListener() {
        stopListeningForSelectCastMenuSelection();
    }

    /**
     * Shows a dismissible alert about a stream format that cannot be cast; preventPlayAttempt
     * catches any exception thrown while showing it.
     */
    public void displayAlert(Activity activity) {
        ThemedAlertDialog alertDialog = new ThemedAlertDialog(activity);

        alertDialog.setTitle(activity.getString(R.string.unable_to_cast_invalid_stream_format_title));
        alertDialog.setMessage(activity.getString(R.string.unable_to_cast_invalid_stream_format));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.button_ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    public String getAlreadyRunningRouteId() {
        return mRouteId;
    }

    /**
     * Clears the stored route id. If the selected route's id starts with the Cast route provider
     * prefix, it then switches the router back to its default route.
     */
    public void onCastDisconnect() {
        String routeId = null;
        if(mMediaRouter != null) {
            // Read only for the log line below.
            routeId = mMediaRouter.getSelectedRoute().getId();
        }
        LogHelper.d(TAG, "onCastDisconnect: %s", routeId);
        setRouteId(null);

        if (mMediaRouter != null && mMediaRouter.getSelectedRoute().getId().startsWith("com.google.android.gms/.cast.media.CastMediaRouteProviderService")) {
            mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
        }
    }

    /**
     * Expects the menu to contain the cast item, and gives the button its selector and dialog
     * factory only when the router exists. This method only ever hides the item, so otherwise the
     * visibility set by the menu resource stays.
     */
    public MenuItem onCreateOptionsMenu(Menu menu) {
        MenuItem routeMenuItem = menu.findItem(R.id.cast_route_menu_item);

        if (mMediaRouter != null) {
            MediaRouteButton mediaRouteButton = (MediaRouteButton) MenuItemCompat.getActionView(routeMenuItem);
            if (mediaRouteButton != null) {
                mediaRouteButton.setRouteSelector(mMediaRouteSelector);
                mediaRouteButton.setDialogFactory(new CastMediaRouteDialogFactory());
            }
        }

        if (!Globals.isChromeCastEnabled() || !hasRoutesNow(mMediaRouter)) {
            routeMenuItem.setVisible(false);
        }
        return routeMenuItem;
    }

    /**
     * Returns true after trying to show the alert when the current activity is a
     * TuneInBaseActivity that reports it is casting. Alert errors are only logged, so playback is
     * still blocked.
     */
    public boolean preventPlayAttempt() {
        Activity activity = TuneIn.get().getCurrentActivity();
        if (activity instanceof TuneInBaseActivity && ((TuneInBaseActivity) activity).isCasting()) {
            try {
                displayAlert(activity);
            } catch (Exception e) {
                LogHelper.e(TAG, "Error showing alert", e);
            }
            return true;
        }
        return false;
    }

    @Override
    public void setRouteId(String routeId) {
        Globals.setLastCastRouteId(routeId);
        mRouteId = routeId;
    }

    /**
     * The menu is enabled when there is at least one route other than the system default route.
     */
    public boolean shouldEnableMenu(final List<MediaRouter.RouteInfo> routes) {
        boolean shouldEnableMenu;
        // Example: a null or empty list gives false, a single route with the system default id
        // gives false, and that default route plus any cast route gives true.
        shouldEnableMenu = ((routes != null) && (routes.size() > 0) && !(routes.size() == 1 && "android/.support.v7.media.SystemMediaRouteProvider:DEFAULT_ROUTE".equals(routes
                .get(0).getId())));
        return shouldEnableMenu;
    }

    /**
     * Asks the selected route to lower its volume by one step; needs the router that
     * connectListener creates.
     */
    public void volumeDown() {
        MediaRouter.RouteInfo selectedRoute = mMediaRouter.getSelectedRoute();
        if (selectedRoute != null) {
            selectedRoute.requestUpdateVolume(-1);
        }
    }

    /**
     * Asks the selected route to raise its volume by one step; needs the router that
     * connectListener creates.
     */
    public void volumeUp() {
        MediaRouter.RouteInfo selectedRoute = mMediaRouter.getSelectedRoute();
        if (selectedRoute != null) {
            selectedRoute.requestUpdateVolume(1);
        }
    }
}
