/*
 * Acts on each audio player update by mapping the playback state onto the service's foreground
 * status and a single notification. Every post uses one fixed id, so a new one replaces the last.
 * On Android O and later the constructor first creates the low-importance channel the
 * notifications are built on. buildNotification takes its title and text from the status's
 * metadata and adds two actions whose PendingIntents start the audio session service. destroy
 * leaves the foreground and removes the notification.
 */
package tunein.audio.audioservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import tunein.audio.audioservice.model.AudioMetadata;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.player.AudioPlayerListener;
import tunein.audio.audiosession.AudioSessionIntentFactory;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.log.LogHelper;

/**
 * Shows the playback notification and keeps the audio service in the foreground while it plays.
 * A paused session keeps its notification (with a play button) out of the foreground; a stopped
 * or failed one has none.
 */
public class AudioServiceForegroundManager implements AudioPlayerListener {
    private static final String LOG_TAG = LogHelper.getTag(AudioServiceForegroundManager.class);
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    private final Service mService;

    public AudioServiceForegroundManager(Service service) {
        mService = service;
        // The channel is created before any notification is built, because on O and later the
        // builder below names CHANNEL_ID and needs it to exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mService.getString(R.string.notification_channel_playback), NotificationManager.IMPORTANCE_LOW));
        }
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
        // Updates of type 1 leave the notification and foreground state as they are; every other
        // type goes through the switch.
        if (updateType == 1) {
            return;
        }
        LogHelper.d(LOG_TAG, "onUpdate %s", audioStatus.getState());
        switch (audioStatus.getState()) {
            case NOT_INITIALIZED:
            case STOPPED:
            case ERROR:
                // Passing true also removes the notification, so stopped, failed and uninitialised
                // sessions show none.
                mService.stopForeground(true);
                break;
            case PAUSED:
                // Passing false leaves the service's background state and keeps the notification.
                // The notify with the same id then replaces it with the paused version: a play
                // button and no ongoing flag, so the user can swipe it away.
                mService.stopForeground(false);
                getNotificationManager().notify(NOTIFICATION_ID, buildNotification(audioStatus, false));
                break;
            // Every other state, such as playing, buffering or opening, counts as playing: the
            // service stays in the foreground and the notification shows pause. Calling
            // startForeground again with the same id updates the shown notification.
            default:
                mService.startForeground(NOTIFICATION_ID, buildNotification(audioStatus, true));
                break;
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Title and the song (or the item's subtitle), with pause or play, and stop; a tap opens the
     * player.
     */
    private Notification buildNotification(AudioStatus audioStatus, boolean playing) {
        AudioMetadata metadata = audioStatus.getAudioMetadata();
        // When the item has no primary title, the custom URL stands as the title instead.
        String title = TextUtils.isEmpty(metadata.getPrimaryTitle()) ? audioStatus.getCustomUrl() : metadata.getPrimaryTitle();
        String text = metadata.getPrimarySubtitle();
        // The song line wins over the item's subtitle. Secondary title "Song" with subtitle "Band"
        // gives "Song - Band". An empty secondary subtitle gives just "Song", and an empty
        // secondary title leaves the primary subtitle.
        if (!TextUtils.isEmpty(metadata.getSecondaryTitle())) {
            text = TextUtils.isEmpty(metadata.getSecondarySubtitle()) ? metadata.getSecondaryTitle()
                    : metadata.getSecondaryTitle() + " - " + metadata.getSecondarySubtitle();
        }
        Intent playerIntent = new IntentFactory().buildPlayerActivityIntent(mService, false);
        // The toggle action matches the state: a pause command while playing, a resume command
        // while paused.
        Intent toggleIntent = playing ? AudioSessionIntentFactory.createPauseIntent(mService)
                : AudioSessionIntentFactory.createResumeIntent(mService);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(mService, CHANNEL_ID)
                : new Notification.Builder(mService);
        // Each PendingIntent has its own request code: 0 opens the player, 1 toggles and 2 stops.
        return builder
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(playing)
                .setContentIntent(PendingIntent.getActivity(mService, 0, playerIntent, getPendingIntentFlags()))
                .addAction(playing ? R.drawable.button_pause : R.drawable.button_play,
                        mService.getString(playing ? R.string.menu_pause : R.string.menu_play),
                        PendingIntent.getService(mService, 1, toggleIntent, getPendingIntentFlags()))
                .addAction(R.drawable.button_stop, mService.getString(R.string.menu_stop),
                        PendingIntent.getService(mService, 2, AudioSessionIntentFactory.createStopIntent(mService),
                                getPendingIntentFlags()))
                .build();
    }

    private static int getPendingIntentFlags() {
        // FLAG_UPDATE_CURRENT lets an existing matching PendingIntent take the newest intent's
        // extras. FLAG_IMMUTABLE is added only from Android M, the first level that has the flag.
        return PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    public void destroy() {
        // Leaves the foreground and removes the notification, whatever the last state was.
        mService.stopForeground(true);
    }
}
