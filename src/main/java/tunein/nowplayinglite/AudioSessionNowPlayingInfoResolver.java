package tunein.nowplayinglite;

import android.content.Context;
import android.text.TextUtils;

import tunein.audio.audiosession.model.AudioSession;
import tunein.ui.helpers.UIUtils;

/**
 * Title, description and image of an audio session for the now-playing screen.
 */
public class AudioSessionNowPlayingInfoResolver implements NowPlayingInfoResolver {
    private final AudioSession mAudioSession;
    private final boolean mShowSecondaryInfo;

    /**
     * @param showSecondaryInfo when true the description is the secondary (artist and song) title
     *                          while that shows.
     */
    public AudioSessionNowPlayingInfoResolver(AudioSession audioSession, boolean showSecondaryInfo, Context context) {
        mAudioSession = audioSession;
        mShowSecondaryInfo = showSecondaryInfo;
    }

    @Override
    public String getTitle() {
        return mAudioSession == null ? "" : UIUtils.getTitle(mAudioSession);
    }

    @Override
    public String getDescription() {
        if (mAudioSession == null || !mShowSecondaryInfo) {
            return "";
        }
        String secondary = UIUtils.getSecondaryTitle(mAudioSession, null);
        return TextUtils.isEmpty(secondary) ? "" : secondary;
    }

    /**
     * The song's artwork while the secondary info shows and there is one, else the item's logo;
     * "" without a session.
     */
    @Override
    public String getImageUrl() {
        if (mAudioSession == null) {
            return "";
        }
        String secondary = mAudioSession.getSecondaryImageUrl();
        if (mShowSecondaryInfo && !TextUtils.isEmpty(secondary)) {
            return secondary;
        }
        return TextUtils.isEmpty(mAudioSession.getPrimaryImageUrl()) ? "" : mAudioSession.getPrimaryImageUrl();
    }
}
