package tunein.audio.audioservice;

import android.app.Service;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.player.AudioPlayerListener;
import tunein.log.LogHelper;

/**
 * Shows the playback notification and keeps the audio service in the foreground while it plays.
 */
public class AudioServiceForegroundManager implements AudioPlayerListener {
    private static final String LOG_TAG = LogHelper.getTag(AudioServiceForegroundManager.class);

    private final Service mService;

    public AudioServiceForegroundManager(Service service) {
        mService = service;
    }

    /**
     * Edge in pixels of the artwork shown in the notification, the size of a notification's
     * large icon.
     */
    public int getImageDimension() {
        return mService.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
    }

    @Override
    public void onUpdate(int updateType, AudioStatus audioStatus) {
        LogHelper.d(LOG_TAG, "onUpdate %s", updateType);
        throw new UnsupportedOperationException("not written yet");
    }

    public void destroy() {
        mService.stopForeground(true);
    }
}
