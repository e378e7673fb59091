/*
 * Drives the mini player bar. The constructor builds one NowPlayingViewAdapter over the app-wide
 * now-playing context, the given chrome, the activity's preset controller and a new
 * DonateController. init stores the bar's root view. Each state that reaches onNowPlayingState,
 * whether pushed or pulled by open, is handed to that adapter to render. The nested chromes tell
 * the adapter which bar ids play each role, and PlayerChrome widens the basic set with rewind,
 * fast forward and record.
 */
package tunein.nowplaying;

import android.content.Context;
import android.view.View;

import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.ui.actvities.DonateController;
import tunein.ui.actvities.TuneInBaseActivity;

/**
 * Keeps the mini player bar's views in step with the now-playing state and handles its buttons.
 */
public class MiniPlayerController extends NowPlayingController {
    private static final String LOG_TAG = LogHelper.getTag(MiniPlayerController.class);

    private final NowPlayingViewAdapter mViewAdapter;
    /**
     * This is null until init runs, and while it is null every state update is dropped, so init
     * must come before open for anything to render.
     */
    private View mRootView;

    public MiniPlayerController(Context context, TuneInBaseActivity activity, INowPlayingChrome chrome) {
        mViewAdapter = new NowPlayingViewAdapter(context, activity, TuneIn.get().getNowPlayingAppContext(), chrome,
                activity.getPresetController(), new DonateController());
    }

    public void init(View rootView) {
        mRootView = rootView;
    }

    /**
     * Shows the current state in the bar at once.
     */
    public void open() {
        // Pulls the latest state from the app-wide now-playing context instead of waiting for the
        // next update, and goes through the same null checks.
        onNowPlayingState(TuneIn.get().getNowPlayingAppContext().getNowPlayingAppState());
    }

    @Override
    public void onNowPlayingState(NowPlayingAppState state) {
        // A null state is skipped as well, which leaves the views as the last state drew them.
        if (mRootView == null || state == null) {
            return;
        }
        mViewAdapter.adaptView(mRootView, state);
    }

    /**
     * The chrome of the mini player bar: station and song titles, logo, status and a play/pause and
     * stop button.
     */
    public static class MiniPlayerChrome extends NowPlayingChrome {
        /**
         * Every view id the bar uses; each id returned by the getters below appears in this list.
         */
        private static final int[] ALL_VIEW_IDS = new int[] {
                R.id.mini_player_logo,
                R.id.mini_player_station_title,
                R.id.mini_player_song_title,
                R.id.mini_player_status_wrapper,
                R.id.mini_player_status,
                R.id.mini_player_connecting,
                R.id.mini_player_waiting,
                R.id.mini_player_error,
                R.id.mini_player_button_play,
                R.id.mini_player_button_stop
        };

        /**
         * Defaults to true, so the logo view serves as primary artwork until this is set
         * otherwise.
         */
        private boolean mShouldShowPrimaryArt = true;

        /**
         * When true the logo view shows the artwork of what plays (the song's), otherwise the
         * station's logo.
         */
        public void setShouldShowPrimaryArt(boolean shouldShowPrimaryArt) {
            mShouldShowPrimaryArt = shouldShowPrimaryArt;
        }

        @Override
        public int[] getAllViewIds() {
            return ALL_VIEW_IDS;
        }

        @Override
        public int getButtonViewIdPlayPause() {
            return R.id.mini_player_button_play;
        }

        @Override
        public int getButtonViewIdStop() {
            return R.id.mini_player_button_stop;
        }

        @Override
        public int[] getButtonViewIds(boolean isDisplayVisible) {
            // Returns the same two ids whatever isDisplayVisible is.
            return new int[] { getButtonViewIdPlayPause(), getButtonViewIdStop() };
        }

        @Override
        public int getViewIdArtworkPrimary() {
            // This and getViewIdLogo share one view. Exactly one of them returns the logo view id
            // and the other returns 0; for example, with the flag false, primary artwork gets 0
            // and the logo role gets the view.
            return mShouldShowPrimaryArt ? R.id.mini_player_logo : 0;
        }

        @Override
        public int getViewIdLogo() {
            return mShouldShowPrimaryArt ? 0 : R.id.mini_player_logo;
        }

        @Override
        public int getViewIdMetadataTitle() {
            // The metadata title and subtitle roles map onto the station title and song title
            // views.
            return R.id.mini_player_station_title;
        }

        @Override
        public int getViewIdMetadataSubtitle() {
            return R.id.mini_player_song_title;
        }

        @Override
        public int getViewIdStatusWrapper() {
            return R.id.mini_player_status_wrapper;
        }

        @Override
        public int getViewIdStatus() {
            return R.id.mini_player_status;
        }

        @Override
        public int getViewIdConnecting() {
            return R.id.mini_player_connecting;
        }

        @Override
        public int getViewIdWaiting() {
            return R.id.mini_player_waiting;
        }

        @Override
        public int getViewIdError() {
            return R.id.mini_player_error;
        }
    }

    /**
     * The chrome of the bar inside the player screens, which adds rewind, fast forward and record.
     */
    public static class PlayerChrome extends MiniPlayerChrome {
        /**
         * Hides the parent's array. It holds the basic bar's ten ids plus the three extra buttons
         * and is read through the getAllViewIds override below.
         */
        private static final int[] ALL_VIEW_IDS = new int[] {
                R.id.mini_player_logo,
                R.id.mini_player_station_title,
                R.id.mini_player_song_title,
                R.id.mini_player_status_wrapper,
                R.id.mini_player_status,
                R.id.mini_player_connecting,
                R.id.mini_player_waiting,
                R.id.mini_player_error,
                R.id.mini_player_button_play,
                R.id.mini_player_button_stop,
                R.id.mini_player_button_rewind,
                R.id.mini_player_button_fast_forward,
                R.id.mini_player_button_record
        };

        @Override
        public int[] getAllViewIds() {
            return ALL_VIEW_IDS;
        }

        @Override
        public int getButtonViewIdRewind() {
            return R.id.mini_player_button_rewind;
        }

        @Override
        public int getButtonViewIdFastForward() {
            return R.id.mini_player_button_fast_forward;
        }

        @Override
        public int getButtonViewIdRecord() {
            return R.id.mini_player_button_record;
        }

        @Override
        public int[] getButtonViewIds(boolean isDisplayVisible) {
            // All five buttons, again independent of isDisplayVisible; the play/pause and stop ids
            // come from the inherited getters.
            return new int[] { getButtonViewIdPlayPause(), getButtonViewIdStop(), getButtonViewIdRewind(),
                    getButtonViewIdFastForward(), getButtonViewIdRecord() };
        }
    }
}
