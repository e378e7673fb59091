package tunein.nowplaying;

import android.content.Context;

import tunein.audio.audiosession.model.AudioSession;
import tunein.log.LogHelper;

/**
 * Fills a NowPlayingAppState from an audio session: state, titles and artwork, position and
 * buffer, button states (play, stop, record, preset), donate and status texts.
 */
public class NowPlayingStateAdapter {
    private static final String LOG_TAG = LogHelper.getTag(NowPlayingStateAdapter.class);

    private final Context mContext;

    public NowPlayingStateAdapter(Context context) {
        mContext = context;
    }

    public void adaptState(NowPlayingAppState state, AudioSession audioSession) {
        throw new UnsupportedOperationException("not written yet");
    }
}
