/*
 * Ties an activity to the Chromecast controller when cast is enabled. It registers a media route
 * callback, reattaches to the last cast route if none is running, and sends hardware volume keys
 * to the cast device while casting. The callback holds the activity and audio session controller
 * weakly. It reaches back into the helper's mCastMenuIcon through the activity's getCastHelper, so
 * the icon can only be updated after setupActionBar has run. stopCheckingForCast removes the
 * callback again.
 */
package tunein.ui.actvities;

import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.CastDevice;

import java.lang.ref.WeakReference;
import java.util.List;

import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.controllers.ChromeCastLocalController;
import tunein.library.common.Globals;

public class ActivityCastHelper {

    private final TuneInBaseActivity mActivity;
    /**
     * Stays null until setupActionBar gets a non-null menu. The route callback skips visibility
     * updates while it is null.
     */
    private MenuItem mCastMenuIcon;

    public ActivityCastHelper(TuneInBaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Returns at once when cast is disabled in Globals. Otherwise the callback is connected before
     * any reattach is tried, so a selection made by that attempt can reach it.
     */
    public void checkForCast(AudioSessionController controller) {
        if (!Globals.isChromeCastEnabled()) {
            return;
        }

        ChromeCastLocalController chromeCastLocalController = ChromeCastLocalController.getInstance();
        //See if we're hooked up to a route already

        chromeCastLocalController
                .connectListener(new ChromeCastRouteSelectedCallback(mActivity, controller));

        // An empty running route id means nothing is attached yet. The last saved route id is then
        // used, but only if one was stored.
        if (TextUtils.isEmpty(chromeCastLocalController.getAlreadyRunningRouteId())) {
            //No route, try to hook up to the last one
            String routeToFollow = Globals.getLastCastRouteId();
            if (!TextUtils.isEmpty(routeToFollow)) {
                chromeCastLocalController.attachToExistingRoute(routeToFollow, 0);
            }
        }
    }

    /**
     * While casting, both key-down and key-up of the volume keys return true, so the caller can
     * treat both as consumed. The volume change is sent only on key-down, giving one step per
     * press. Any other key, or any key when not casting, returns false.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;

        if (ChromeCastLocalController.isCasting()) {
            int action = event.getAction();
            int keyCode = event.getKeyCode();

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_DOWN) {
                        ChromeCastLocalController.getInstance().volumeUp();
                    }
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        ChromeCastLocalController.getInstance().volumeDown();
                    }
                    handled = true;
                    break;
            }
        }

        return handled;
    }

    public void setupActionBar(Menu menu) {
        if(menu != null) {
            mCastMenuIcon = ChromeCastLocalController.getInstance().onCreateOptionsMenu(menu);
        }
    }

    public void stopCheckingForCast() {
        ChromeCastLocalController.getInstance().disconnectListener();
    }

    /**
     * Updates the menu icon, the audio session's cast attachment and the options menu as routes
     * come and go. Weak references let the activity and controller be collected while the callback
     * is still registered.
     */
    private static class ChromeCastRouteSelectedCallback extends MediaRouter.Callback {
        private final WeakReference<TuneInBaseActivity> mTuneInBaseActivityWeakReference;
        private final WeakReference<AudioSessionController> mAudioControllerRef;

        ChromeCastRouteSelectedCallback(TuneInBaseActivity activity,
                AudioSessionController controller) {
            mTuneInBaseActivityWeakReference = new WeakReference<>(activity);
            mAudioControllerRef = new WeakReference<>(controller);
        }

        /**
         * Sets icon visibility from shouldEnableMenu over the router's current routes. It then
         * invalidates the options menu unless the activity is a search activity.
         */
        private void checkMenuIconStatus(MediaRouter router) {
            TuneInBaseActivity activity = mTuneInBaseActivityWeakReference.get();
            if(activity != null) {
                ActivityCastHelper helper = activity.getCastHelper();
                if (router != null) {
                    List<MediaRouter.RouteInfo> routeInfoList = router.getRoutes();
                    if (helper.mCastMenuIcon!=null) {
                        helper.mCastMenuIcon.setVisible(
                                ChromeCastLocalController.getInstance()
                                        .shouldEnableMenu(
                                                routeInfoList));
                    }
                }

                if (!(activity instanceof TuneInSearchActivity)) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        }

        /**
         * Detaches cast from the controller, if it is still alive, and refreshes the menu. Used
         * both when a route is unselected and when a selection is refused.
         */
        private void unselectRoute() {
            AudioSessionController controller = mAudioControllerRef.get();
            if(controller != null) {
                controller.detachCast();
            }

            TuneInBaseActivity activity = mTuneInBaseActivityWeakReference.get();

            if(activity != null) {
                if (!(activity instanceof TuneInSearchActivity)) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        }

        @Override
        public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider) {
            super.onProviderChanged(router, provider);

            TuneInBaseActivity activity = mTuneInBaseActivityWeakReference.get();
            if(activity != null) {
                checkMenuIconStatus(router);

                // checkMenuIconStatus has already invalidated the menu, so a non-search activity
                // is invalidated twice here.
                if (!(activity instanceof TuneInSearchActivity)) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteAdded(router, route);

            TuneInBaseActivity activity = mTuneInBaseActivityWeakReference.get();
            if(activity != null) {
                ActivityCastHelper helper = activity.getCastHelper();
                // Only switches the icon on. Hiding is left to the changed and removed callbacks
                // through checkMenuIconStatus.
                if (helper.mCastMenuIcon != null &&
                        ChromeCastLocalController.getInstance()
                                .shouldEnableMenu(router.getRoutes())) {
                    helper.mCastMenuIcon.setVisible(true);
                }

                if (!(activity instanceof TuneInSearchActivity)) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteChanged(router, route);
            checkMenuIconStatus(router);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteRemoved(router, route);
            checkMenuIconStatus(router);
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {

            // The cast device is read from the route extras first, for attachCast below.
            CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());

            TuneInBaseActivity activity = mTuneInBaseActivityWeakReference.get();

            AudioSessionController controller = mAudioControllerRef.get();
            if(controller != null) {
                AudioSession session = controller.getAudioSession();
                // A session that cannot be cast undoes the selection and shows the alert. It
                // returns before any route id is stored.
                if (session != null && !session.canCast()) {
                    unselectRoute();
                    
                    if(activity != null) {
                        // Show more information why casting can't be supported
                        ChromeCastLocalController.getInstance().displayAlert(activity);
                    }
                    
                    return;
                }

                // The id comes from the router's selected route, not the route argument. It is
                // saved on the cast controller and passed to attachCast only when non-empty.
                String routeId = router.getSelectedRoute().getId();
                if (!TextUtils.isEmpty(routeId)) {
                    ChromeCastLocalController.getInstance().setRouteId(routeId);
                    controller.attachCast(castDevice, routeId);
                }
            }

            if(activity != null) {
                if (!(activity instanceof TuneInSearchActivity)) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            // Handle Cast Disconnect
            unselectRoute();
            
        }

        @Override
        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteVolumeChanged(router, route);

        }

    }

}
