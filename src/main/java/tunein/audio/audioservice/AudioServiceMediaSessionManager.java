/*
 * Owns one MediaSession for the audio service, made in the constructor to handle media buttons and
 * transport controls. The setters for art, skip and the error message only store values; they show
 * up when onUpdate next builds a playback state or metadata. setExtras, by contrast, takes effect
 * at once. Each player update republishes the playback state. Updates not of type 1 also republish
 * metadata and set whether the session is active. The callbacks never drive the player directly:
 * each control becomes a startService call, either to the audio session service or to MediaBrowser
 * with an action string and at most one extra.
 */
package tunein.audio.audioservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import tunein.audio.audioservice.model.AudioMetadata;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.player.AudioPlayerListener;
import tunein.audio.audiosession.AudioSessionIntentFactory;
import tunein.log.LogHelper;
import tunein.services.MediaBrowser;
import tunein.ui.helpers.MediaButtonIntentReceiver;

/**
 * Holds the audio service's media session: publishes the playback state and metadata (with the
 * artwork's address when art is enabled), its extras and error message, and takes transport
 * controls. The controls go to the audio session service as its commands; skips and play-from
 * requests go to the media browser; media buttons pressed while it is inactive go to
 * MediaButtonIntentReceiver.
 */
public class AudioServiceMediaSessionManager implements AudioPlayerListener {
    private static final String LOG_TAG = LogHelper.getTag(AudioServiceMediaSessionManager.class);
    /** The play source the audio session service takes for a manual play. */
    private static final int PLAY_SOURCE_MANUAL = 1;

    private final Context mContext;
    private final MediaSession mMediaSession;
    private boolean mEnableMediaSessionArt;
    private boolean mEnableSkip;
    private String mErrorMessage;

    public AudioServiceMediaSessionManager(Context context, int imageDimension) {
        mContext = context;
        // LOG_TAG serves as the session's debug tag as well as the log tag.
        mMediaSession = new MediaSession(context, LOG_TAG);
        // Both flags are needed for the session to be sent media button presses and transport
        // control calls.
        mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(new SessionCallback());
        // Buttons pressed while the session is inactive go to the app's media button receiver.
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(context, MediaButtonIntentReceiver.class);
        // Request code 0 with the immutable flag from Android M, the first level that has it.
        // Before M no flags are passed.
        mMediaSession.setMediaButtonReceiver(PendingIntent.getBroadcast(context, 0, mediaButtonIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    }

    /**
     * Controllers outside this class connect to the session through this token.
     */
    public MediaSession.Token getMediaSessionToken() {
        return mMediaSession.getSessionToken();
    }

    /**
     * Read only by buildMetadata, so a change first shows with the next update that is not of type
     * 1.
     */
    public void setEnableMediaSessionArt(boolean enableMediaSessionArt) {
        mEnableMediaSessionArt = enableMediaSessionArt;
    }

    /**
     * Read by buildPlaybackState, so the skip actions change with the next update of any type.
     */
    public void setEnableSkip(boolean enableSkip) {
        mEnableSkip = enableSkip;
    }

    /**
     * Unlike the other setters, this reaches the session at once, with no update needed.
     */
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
        // The playback state is republished before the early return, so updates of type 1 still
        // refresh the position and actions that controllers see.
        mMediaSession.setPlaybackState(buildPlaybackState(audioStatus));
        if (updateType == 1) {
            return;
        }
        LogHelper.d(LOG_TAG, "onUpdate %s", audioStatus.getState());
        // Metadata is rebuilt on every update other than type 1, so art and text follow the latest
        // status.
        mMediaSession.setMetadata(buildMetadata(audioStatus));
        AudioStatus.State state = audioStatus.getState();
        // The session is active in every state except not initialised, stopped and error. Those
        // three are also the states in which the foreground manager drops its notification.
        mMediaSession.setActive(state != AudioStatus.State.NOT_INITIALIZED && state != AudioStatus.State.STOPPED
                && state != AudioStatus.State.ERROR);
    }

    private PlaybackState buildPlaybackState(AudioStatus audioStatus) {
        int state;
        // Stop, play from a media id and play from a search are offered in every state. Each case
        // below adds only what fits that state.
        long actions = PlaybackState.ACTION_STOP | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackState.ACTION_PLAY_FROM_SEARCH;
        switch (audioStatus.getState()) {
            // While playing, pause, fast forward and rewind are added on top of the base actions.
            case PLAYING:
                state = PlaybackState.STATE_PLAYING;
                actions |= PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_FAST_FORWARD | PlaybackState.ACTION_REWIND;
                break;
            case PAUSED:
                state = PlaybackState.STATE_PAUSED;
                actions |= PlaybackState.ACTION_PLAY | PlaybackState.ACTION_FAST_FORWARD | PlaybackState.ACTION_REWIND;
                break;
            // Buffering and seeking both show as buffering, and only pause is added.
            case BUFFERING:
            case SEEKING:
                state = PlaybackState.STATE_BUFFERING;
                actions |= PlaybackState.ACTION_PAUSE;
                break;
            // Opening, prefetch and waiting for a connection show as connecting, with no actions
            // added to the base set.
            case OPENING:
            case PREFETCH:
            case WAITING_CONNECTION:
                state = PlaybackState.STATE_CONNECTING;
                break;
            // An error state offers play again beside the base actions.
            case ERROR:
                state = PlaybackState.STATE_ERROR;
                actions |= PlaybackState.ACTION_PLAY;
                break;
            // Stopped and any state not named above show as stopped, with play added.
            default:
                state = PlaybackState.STATE_STOPPED;
                actions |= PlaybackState.ACTION_PLAY;
                break;
        }
        // Skip actions are added in every state when skip is enabled.
        if (mEnableSkip) {
            actions |= PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS;
        }
        // Speed is 1 only while playing. Controllers project the position from its update time, so
        // 30000 ms stamped at time T reads as 35000 ms five seconds later, while at speed 0 it
        // stays at 30000.
        PlaybackState.Builder builder = new PlaybackState.Builder()
                .setActions(actions)
                .setState(state, audioStatus.getAudioPosition().getCurrentStreamPosition(),
                        state == PlaybackState.STATE_PLAYING ? 1f : 0f, SystemClock.elapsedRealtime());
        // An empty or null message is left off, so clearing it takes effect with the next state.
        if (!TextUtils.isEmpty(mErrorMessage)) {
            builder.setErrorMessage(mErrorMessage);
        }
        return builder.build();
    }

    /**
     * The item's title, the song as artist and title, and the artwork's address when art is
     * enabled.
     */
    private MediaMetadata buildMetadata(AudioStatus audioStatus) {
        AudioMetadata metadata = audioStatus.getAudioMetadata();
        // The guide id is the media id, the song title stands as the artist, and the duration
        // comes from the stream's position data.
        MediaMetadata.Builder builder = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, metadata.getPrimaryGuideId())
                .putString(MediaMetadata.METADATA_KEY_TITLE, metadata.getPrimaryTitle())
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, metadata.getPrimarySubtitle())
                .putString(MediaMetadata.METADATA_KEY_ARTIST, metadata.getSecondaryTitle())
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION, metadata.getSecondarySubtitle())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, audioStatus.getAudioPosition().getStreamDuration());
        // The artwork's address is set only when art is enabled and the address is not empty;
        // otherwise the metadata has no art.
        if (mEnableMediaSessionArt && !TextUtils.isEmpty(metadata.getPrimaryImageUrl())) {
            builder.putString(MediaMetadata.METADATA_KEY_ART_URI, metadata.getPrimaryImageUrl());
        }
        return builder.build();
    }

    public void destroy() {
        // Releases the session. Its token and callbacks do no further work after this, so nothing
        // here should be called afterwards.
        mMediaSession.release();
    }

    /**
     * The extra is put only when a key is given. Next and previous pass none.
     */
    private void startMediaBrowser(String action, String extraKey, String extraValue) {
        Intent intent = new Intent(mContext, MediaBrowser.class);
        intent.setAction(action);
        if (extraKey != null) {
            intent.putExtra(extraKey, extraValue);
        }
        mContext.startService(intent);
    }

    private class SessionCallback extends MediaSession.Callback {
        @Override
        public void onPlay() {
            // Play sends a toggle command with the manual play source, not a plain resume.
            mContext.startService(AudioSessionIntentFactory.createTogglePlayIntent(mContext, PLAY_SOURCE_MANUAL));
        }

        @Override
        public void onPause() {
            mContext.startService(AudioSessionIntentFactory.createPauseIntent(mContext));
        }

        @Override
        public void onStop() {
            mContext.startService(AudioSessionIntentFactory.createStopIntent(mContext));
        }

        @Override
        public void onFastForward() {
            mContext.startService(AudioSessionIntentFactory.createFastForwardIntent(mContext));
        }

        @Override
        public void onRewind() {
            mContext.startService(AudioSessionIntentFactory.createRewindIntent(mContext));
        }

        @Override
        public void onSkipToNext() {
            // Skips go to MediaBrowser by action alone, with no extras.
            startMediaBrowser("tunein.services.MediaBrowser.NEXT", null, null);
        }

        @Override
        public void onSkipToPrevious() {
            startMediaBrowser("tunein.services.MediaBrowser.PREVIOUS", null, null);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The session's media id is passed on as a guide id.
            startMediaBrowser("tunein.services.MediaBrowser.PLAY_GUIDE_ID", "guideId", mediaId);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            // The search query is passed on under the "searchTerm" key.
            startMediaBrowser("tunein.services.MediaBrowser.SEARCH", "searchTerm", query);
        }
    }
}
