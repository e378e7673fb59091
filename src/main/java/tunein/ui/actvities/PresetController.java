/*
 * Reads the current AudioSession from the callback each time an action starts and turns it into
 * follow, unfollow, song-follow or echo requests. preset builds up to two menu entries, each a
 * Runnable bound to followItem or followSong. It runs a lone entry directly and hands two entries
 * to the callback's dialog. followItem and followSong each create a fresh FollowController per
 * request. Only a successful followItem reports back through onPresetChanged; failures of either
 * end in a toast. Apart from the activity and callback it was built with, the controller keeps no
 * state between calls.
 */
package tunein.ui.actvities;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tunein.audio.audiosession.model.AudioSession;
import tunein.base.network.response.BaseResponse;
import tunein.base.views.ContextMenuItem;
import tunein.helpers.EchoHelper;
import tunein.library.R;
import tunein.log.LogHelper;
import tunein.network.controller.FollowController;
import tunein.nowplaying.NowPlayingAppState;

import utility.GuideItemUtils;

/**
 * Follows or unfollows (presets) what is playing now, and opens its echo. What can be followed is
 * the item (station, program or custom URL) and the song the stream names.
 */
public class PresetController {
    /**
     * Tag for the warning that followItem logs when a follow or unfollow fails.
     */
    private static final String LOG_TAG = LogHelper.getTag(PresetController.class);

    /**
     * The screen the controller works for.
     */
    public interface ICallback {
        /**
         * Called only after a follow or unfollow request succeeds; added is true for a follow and
         * false for an unfollow.
         */
        void onPresetChanged(boolean added, String guideId);

        /**
         * Receives two or more entries; preset runs a single entry itself without calling this.
         */
        void showDialogMenuForPresets(List<ContextMenuItem> contextMenuItems, String title);

        /**
         * Read afresh by preset, presetWithoutUi and echo; a null result makes each of them return
         * without acting.
         */
        AudioSession getTuneInAudio();
    }

    private final Activity mActivity;
    private final ICallback mCallback;

    public PresetController(Activity activity, ICallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * A null state counts as hidden.
     */
    public boolean isPresetVisible(Context context, NowPlayingAppState state) {
        return state != null && state.isButtonVisiblePreset();
    }

    /**
     * Follows or unfollows what is playing, asking which item when there is more than one.
     */
    public void preset() {
        final AudioSession session = mCallback.getTuneInAudio();
        if (session == null) {
            return;
        }
        List<ContextMenuItem> items = new ArrayList<>();
        // A null or empty follow id leaves out the item entry, so only the song entry can then be
        // offered.
        final String followId = GuideItemUtils.getFollowId(session);
        if (!TextUtils.isEmpty(followId)) {
            // Captured when the menu is built, so the Runnable toggles from that state: a followed
            // item (true) gets the unfollow label and runs followItem with false.
            final boolean isPreset = session.getPreset();
            String label = mActivity.getString(isPreset ? R.string.menu_unfollow_item : R.string.menu_follow_item,
                    session.getPrimaryAudioTitle());
            items.add(new ContextMenuItem(label, new Runnable() {
                @Override
                public void run() {
                    followItem(followId, !isPreset);
                }
            }));
        }
        final String artist = session.getSecondaryAudioTitle();
        final String song = session.getSecondaryAudioSubtitle();
        // Both artist and song must be non-empty, though the label shows only the song.
        if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(song)) {
            items.add(new ContextMenuItem(mActivity.getString(R.string.menu_follow_song, song), new Runnable() {
                @Override
                public void run() {
                    followSong(artist, song);
                }
            }));
        }
        // Example: a station with a follow id but no song metadata gives one entry, which runs at
        // once with no dialog; with both, the dialog lists two; with neither, nothing happens.
        if (items.size() == 1) {
            items.get(0).run();
        } else if (items.size() > 1) {
            mCallback.showDialogMenuForPresets(items, mActivity.getString(R.string.menu_follows_title));
        }
    }

    /**
     * Follows what is playing without asking anything.
     */
    public void presetWithoutUi() {
        AudioSession session = mCallback.getTuneInAudio();
        // An already-followed session is left as it is, so this can only add a follow, never
        // remove one.
        if (session == null || session.getPreset()) {
            return;
        }
        String followId = GuideItemUtils.getFollowId(session);
        if (!TextUtils.isEmpty(followId)) {
            followItem(followId, true);
        }
    }

    /**
     * Opens the echo (comments) of what is playing, when it has one.
     */
    public void echo() {
        AudioSession session = mCallback.getTuneInAudio();
        // With no echo info there is nothing to open.
        if (session == null || session.getEchoInfo() == null) {
            return;
        }
        EchoHelper.showEchoActivity(mActivity, GuideItemUtils.getTuneId(session), session.getEchoInfo());
    }

    /**
     * A followed custom URL is listed under a guide id starting with "u".
     */
    public boolean isCustomUrlPreset(String guideId) {
        // Case-sensitive prefix check; null yields false.
        return guideId != null && guideId.startsWith("u");
    }

    /**
     * follow picks FollowController.follow or unfollow for guideId; on success the callback gets
     * the captured follow flag and guideId rather than the command or ids the observer receives.
     */
    private void followItem(final String guideId, final boolean follow) {
        FollowController.IFollowObserver observer = new FollowController.IFollowObserver() {
            @Override
            public void onFollow(int command, String[] guideIds) {
                mCallback.onPresetChanged(follow, guideId);
            }

            @Override
            public void onFollowError(int command, String[] guideIds, String errorMessage) {
                LogHelper.w(LOG_TAG, "Follow failed: " + errorMessage);
                // onPresetChanged is not called on failure.
                FollowController.showErrorToast(mActivity, command);
            }
        };
        if (follow) {
            new FollowController().follow(guideId, observer);
        } else {
            new FollowController().unfollow(guideId, observer);
        }
    }

    /**
     * Sends a FOLLOW_SONG command with artist and song; success and failure each only show a toast
     * and never call onPresetChanged.
     */
    private void followSong(String artist, String song) {
        new FollowController().submitSong(FollowController.ICommand.FOLLOW_SONG, artist, song, null,
                new FollowController.IFollowSongObserver() {
                    @Override
                    public void onFollowSongResponse(int command, BaseResponse response) {
                        FollowController.showSuccessToast(mActivity);
                    }

                    @Override
                    public void onFollowSongError(int command) {
                        Toast.makeText(mActivity, R.string.cant_follow_item, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
