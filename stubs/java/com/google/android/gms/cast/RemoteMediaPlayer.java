/**
 * Stand-in for Google Play services' RemoteMediaPlayer: controls the media of the Cast receiver
 * on a device (the stand-in skips the API client). The stand-in receiver plays what it is told on
 * the native-engine stand-in (tunein.media.uap.Player: it fetches the URL, counts position from the
 * bytes, makes no sound) and reports its status to the listener, from its own threads, on every
 * change of state or position.
 */
package com.google.android.gms.cast;

import java.io.File;

import tunein.media.uap.Player;

public class RemoteMediaPlayer {

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    private final Player mPlayer;
    private OnStatusUpdatedListener mListener;
    private MediaInfo mMediaInfo;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;

    public RemoteMediaPlayer(CastDevice castDevice) {
        String scratch = new File(System.getProperty("java.io.tmpdir"), "cast-receiver").getAbsolutePath();
        mPlayer = new Player(scratch, scratch, 1800);
        mPlayer.setListener(new Player.Listener() {
            @Override
            public void onStateChanged(int state) {
                if (state == Player.STATE_STOPPED && mIdleReason == MediaStatus.IDLE_REASON_NONE) {
                    mIdleReason = MediaStatus.IDLE_REASON_FINISHED;
                }
                notifyStatus();
            }

            @Override
            public void onPositionChanged() {
                notifyStatus();
            }

            @Override
            public void onStreamTitle(String title) {
            }

            @Override
            public void onError(String message) {
                mIdleReason = MediaStatus.IDLE_REASON_ERROR;
                notifyStatus();
            }
        });
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        mListener = listener;
    }

    private void notifyStatus() {
        OnStatusUpdatedListener listener = mListener;
        if (listener != null) {
            listener.onStatusUpdated();
        }
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        mMediaInfo = mediaInfo;
        mIdleReason = MediaStatus.IDLE_REASON_NONE;
        mPlayer.play(mediaInfo.getContentId(), 1);
        if (!autoplay) {
            mPlayer.pause();
        }
    }

    public void play() {
        mPlayer.resume();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void stop() {
        mIdleReason = MediaStatus.IDLE_REASON_CANCELED;
        mPlayer.stop();
    }

    public void seek(long position) {
        mPlayer.seek(position);
        notifyStatus();
    }

    /** Null until something was loaded. */
    public MediaStatus getMediaStatus() {
        if (mMediaInfo == null) {
            return null;
        }
        switch (mPlayer.getState()) {
            case Player.STATE_OPENING:
            case Player.STATE_BUFFERING:
                return new MediaStatus(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE);
            case Player.STATE_PLAYING:
                return new MediaStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
            case Player.STATE_PAUSED:
                return new MediaStatus(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
            case Player.STATE_ERROR:
                return new MediaStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_ERROR);
            default:
                return new MediaStatus(MediaStatus.PLAYER_STATE_IDLE, mIdleReason);
        }
    }

    public long getApproximateStreamPosition() {
        return mPlayer.getPosition();
    }

    /** The length of what plays in ms; 0 for a live stream. */
    public long getStreamDuration() {
        return mPlayer.getDuration();
    }
}
