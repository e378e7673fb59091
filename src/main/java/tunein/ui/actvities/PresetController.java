package tunein.ui.actvities;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import tunein.audio.audiosession.model.AudioSession;
import tunein.base.views.ContextMenuItem;
import tunein.log.LogHelper;
import tunein.nowplaying.NowPlayingAppState;

/**
 * Follows or unfollows (presets) what is playing now, and opens its echo.
 */
public class PresetController {
    private static final String LOG_TAG = LogHelper.getTag(PresetController.class);

    /**
     * The screen the controller works for.
     */
    public interface ICallback {
        void onPresetChanged(boolean added, String guideId);

        void showDialogMenuForPresets(List<ContextMenuItem> contextMenuItems, String title);

        AudioSession getTuneInAudio();
    }

    private final Activity mActivity;
    private final ICallback mCallback;

    public PresetController(Activity activity, ICallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public boolean isPresetVisible(Context context, NowPlayingAppState state) {
        return state != null && state.isButtonVisiblePreset();
    }

    /**
     * Follows or unfollows what is playing, asking which item when there is more than one.
     */
    public void preset() {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Follows what is playing without asking anything.
     */
    public void presetWithoutUi() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void echo() {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * A followed custom URL is listed under a guide id starting with "u".
     */
    public boolean isCustomUrlPreset(String guideId) {
        return guideId != null && guideId.startsWith("u");
    }
}
