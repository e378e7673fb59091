/*
 * Shows a TV now-playing screen and redraws it whenever the shared audio session controller
 * reports a metadata, session or position change. The activity adds itself as a listener in
 * onResume and removes itself in onPause, so updates reach it only while it is in the foreground.
 * Each update hands the session to the app-wide now-playing context, lets the state adapter fill
 * in the state, and renders that state into the root view. It then takes a small snapshot of the
 * title fields, so the two text views are rewritten only when the snapshot differs from the last
 * one shown.
 */
package tunein.leanback;

import android.app.Activity;
import android.os.Bundle;
import android.support.v17.leanback.app.BackgroundManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.nowplaying.INowPlayingChrome;
import tunein.nowplaying.NowPlayingAppContext;
import tunein.nowplaying.NowPlayingAppState;
import tunein.nowplaying.NowPlayingStateAdapter;
import tunein.nowplaying.NowPlayingViewAdapter;

public class TVPlayerActivity extends Activity implements AudioSessionController.AudioSessionListener {

    /**
     * A single static chrome instance is shared by all instances of this activity and passed to
     * each view adapter built in update.
     */
    private static final INowPlayingChrome CHROME = new TVNowPlayingChrome();
    private final AudioSessionController mAudioController = AudioSessionController.getInstance();
    private View mView;
    private NowPlayingStateComparator mNowPlayingStateComparator = new NowPlayingStateComparator();
    /**
     * Last snapshot applied to the text views; it starts null, so the first update always counts
     * as changed because hasChanged returns true when only the previous state is null.
     */
    private TVNowPlayingState mNowPlayingState = null;
    private TextView mTitle;
    private TextView mDescription;

    /**
     * Does nothing until onCreate has found the root view, and also returns early when the
     * session, the app context or its state is null.
     */
    private void update(AudioSession audioSession) {
        if (mView == null || audioSession == null) {
            return;
        }
        final NowPlayingAppContext nowPlayingAppContext = TuneIn.get().getNowPlayingAppContext();
        if (nowPlayingAppContext == null) {
            return;
        }
        nowPlayingAppContext.setTuneInAudio(audioSession);
        final NowPlayingStateAdapter nowPlayingStateAdapter = nowPlayingAppContext.getNowPlayingAppStateAdapter();
        final NowPlayingAppState nowPlayingAppState = nowPlayingAppContext.getNowPlayingAppState();
        if (nowPlayingAppState == null) {
            return;
        }

        // These four flags are set to true before the adapter runs, so the adapter sees them on as
        // a starting point for this screen.
        nowPlayingAppState.setIsArtworkPrimaryVisible(true);
        nowPlayingAppState.setIsArtworkSecondaryVisible(true);
        nowPlayingAppState.setButtonVisiblePlayPause(true);
        nowPlayingAppState.setCanControlPlayback(true);

        nowPlayingStateAdapter.adaptState(nowPlayingAppState, audioSession);
        // Runs after the adapter so the connecting indicator wins: while it is visible the
        // play/pause button is hidden, whatever the true set above.
        nowPlayingAppState.setButtonVisiblePlayPause(!nowPlayingAppState.isConnectingVisible());

        new NowPlayingViewAdapter(this, nowPlayingAppContext, CHROME).adaptView(mView, nowPlayingAppState);

        final TVNowPlayingState tvNowPlayingState = new TVNowPlayingState(nowPlayingAppState);
        // The title views are touched only when visibility or text differs from the snapshot last
        // applied, and only then is the stored snapshot replaced.
        if (mNowPlayingStateComparator.hasChanged(mNowPlayingState, tvNowPlayingState)) {
            updateTitleAndSubtitle(tvNowPlayingState);
            mNowPlayingState = tvNowPlayingState;
        }
    }

    /**
     * A field marked visible but with empty or null text leaves its view as it was, neither shown
     * nor cleared, so an earlier title can stay on screen; a field marked invisible hides its view
     * with GONE.
     */
    private void updateTitleAndSubtitle(TVNowPlayingState nowPlayingState) {
        if (nowPlayingState == null) {
            return;
        }

        if (nowPlayingState.isTitlePrimaryVisible()) {
            if (mTitle != null && !TextUtils.isEmpty(nowPlayingState.getPrimaryAudioTitle())) {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(nowPlayingState.getPrimaryAudioTitle());
            }
        } else {
            if (mTitle != null) {
                mTitle.setVisibility(View.GONE);
            }
        }

        if (nowPlayingState.isSubTitlePrimaryVisible()) {
            if (mDescription != null && !TextUtils.isEmpty(nowPlayingState.getPrimaryAudioSubTitle())) {
                mDescription.setVisibility(View.VISIBLE);
                mDescription.setText(nowPlayingState.getPrimaryAudioSubTitle());
            }
        } else {
            if (mDescription != null) {
                mDescription.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All three listener callbacks run the same full update.
     */
    @Override
    public void onAudioMetadataUpdate(AudioSession audioSession) {
        update(audioSession);
    }

    @Override
    public void onAudioSessionUpdated(AudioSession audioSession) {
        update(audioSession);
    }

    @Override
    public void onAudioPositionUpdate(AudioSession audioSession) {
        update(audioSession);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv_player);
        mView = findViewById(R.id.tv_player);
        final BackgroundManager backgroundManager = BackgroundManager.getInstance(this);
        backgroundManager.attach(getWindow());
        backgroundManager.setDrawable(getResources().getDrawable(R.drawable.immersive_background_blurred));

        mTitle = (TextView) findViewById(R.id.tv_title);
        if (mTitle != null) {
            // A TextView scrolls marquee-ellipsized text only while selected or focused, so
            // selecting it lets a long title scroll without focus if the layout uses a marquee.
            mTitle.setSelected(true);
        }

        mDescription = (TextView) findViewById(R.id.tv_description);
        if (mDescription != null) {
            mDescription.setSelected(true);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens leanback search and is consumed; every other key gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            LeanbackUtils.launchLeanBackSearchActivity(this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so no updates arrive while the activity is
        // paused.
        mAudioController.removeSessionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAudioController.addSessionListener(this);
    }

    /**
     * Holds copies of the four title fields from one update; empty text is stored as null, so an
     * empty title and a missing title compare as equal.
     */
    private static class TVNowPlayingState {
        private boolean isTitlePrimaryVisible = false;
        private boolean isSubTitlePrimaryVisible = false;
        private String primaryAudioTitle = null;
        private String primaryAudioSubTitle = null;

        public TVNowPlayingState(NowPlayingAppState npst) {
            isTitlePrimaryVisible = npst.isTitlePrimaryVisible();
            isSubTitlePrimaryVisible = npst.isSubTitlePrimaryVisible();
            if (!TextUtils.isEmpty(npst.getPrimaryAudioTitle())) {
                primaryAudioTitle = new String(npst.getPrimaryAudioTitle());
            }
            if (!TextUtils.isEmpty(npst.getPrimaryAudioSubTitle())) {
                primaryAudioSubTitle = new String(npst.getPrimaryAudioSubTitle());
            }
        }

        public boolean isTitlePrimaryVisible() {
            return isTitlePrimaryVisible;
        }

        public boolean isSubTitlePrimaryVisible() {
            return isSubTitlePrimaryVisible;
        }

        public String getPrimaryAudioTitle() {
            return primaryAudioTitle;
        }

        public String getPrimaryAudioSubTitle() {
            return primaryAudioSubTitle;
        }
    }

    private static class NowPlayingStateComparator {

        /**
         * Returns true on the first field that differs. For example, a title of "A" before and "B"
         * now returns true. Two null states count as unchanged, and TextUtils.equals treats two
         * null strings as equal.
         */
        public boolean hasChanged(TVNowPlayingState prev, TVNowPlayingState now) {
            if (prev == null && now == null) {
                return false;
            }

            if (prev == null || now == null) {
                return true;
            }

            if (prev.isTitlePrimaryVisible() != now.isTitlePrimaryVisible()) {
                return true;
            }

            if (prev.isSubTitlePrimaryVisible() != now.isSubTitlePrimaryVisible()) {
                return true;
            }

            if (!TextUtils.equals(prev.getPrimaryAudioTitle(), now.getPrimaryAudioTitle())) {
                return true;
            }

            if (!TextUtils.equals(prev.getPrimaryAudioSubTitle(), now.getPrimaryAudioSubTitle())) {
                return true;
            }
            return false;
        }


    }
}
