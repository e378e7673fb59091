package tunein.audio.audioservice;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.player.AudioPlayerListener;
import tunein.log.LogHelper;

/**
 * Holds the audio service's media session: publishes the playback state and metadata (with art of
 * the given size when enabled), its extras and error message, and takes transport controls.
 */
public class AudioServiceMediaSessionManager implements AudioPlayerListener {
    private static final String LOG_TAG = LogHelper.getTag(AudioServiceMediaSessionManager.class);

    private final Context mContext;
    private final int mImageDimension;
    private final MediaSession mMediaSession;
    private boolean mEnableMediaSessionArt;
    private boolean mEnableSkip;
    private String mErrorMessage;

    public AudioServiceMediaSessionManager(Context context, int imageDimension) {
        mContext = context;
        mImageDimension = imageDimension;
        mMediaSession = new MediaSession(context, LOG_TAG);
    }

    public MediaSession.Token getMediaSessionToken() {
        return mMediaSession.getSessionToken();
    }

    public void setEnableMediaSessionArt(boolean enableMediaSessionArt) {
        mEnableMediaSessionArt = enableMediaSessionArt;
    }

    public void setEnableSkip(boolean enableSkip) {
        mEnableSkip = enableSkip;
    }

    public void setExtras(Bundle extras) {
        mMediaSession.setExtras(extras);
    }

    /**
     * Shown with the next playback state; null clears it.
     */
    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
    public void onUpdate(int updateType, AudioStatus audioStatus) {
        LogHelper.d(LOG_TAG, "onUpdate %s", updateType);
        throw new UnsupportedOperationException("not written yet");
    }

    public void destroy() {
        mMediaSession.release();
    }
}
