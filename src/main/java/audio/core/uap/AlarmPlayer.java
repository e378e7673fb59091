/*
 * Plays the bundled alarm sound on a loop. start creates and starts a player only if none exists,
 * and stop stops and releases it. Both methods lock the instance so the two cannot interleave.
 */
package audio.core.uap;

import android.media.MediaPlayer;

import tunein.library.R;
import tunein.library.common.TuneIn;

public class AlarmPlayer {
	private MediaPlayer mMediaPlayer;

	public AlarmPlayer() {
	}

	public void start() {
		synchronized (this) {
			if (mMediaPlayer == null) {
				mMediaPlayer = MediaPlayer.create(TuneIn.get(), R.raw.alarm);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.start();
			}
		}
	}

	public void stop() {
		synchronized (this) {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}
}
