package tunein.audio.audioservice.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.log.LogHelper;

/**
 * Keeps the last status of the audio service across service restarts, so what last played is
 * known before anything plays again. A restored status is stopped.
 */
public class PlayerStateRepository implements AudioPlayerListener {
    private static final String LOG_TAG = LogHelper.getTag(PlayerStateRepository.class);
    private static final String PREFS_NAME = "audio_player_state";
    private static final String KEY_STATUS = "audioStatus";

    private final SharedPreferences mPreferences;

    public PlayerStateRepository(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved status, stopped; a new status when none was saved or it can't be read.
     */
    public AudioStatus restoreState() {
        String saved = mPreferences.getString(KEY_STATUS, null);
        if (saved == null) {
            return new AudioStatus();
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(saved, Base64.DEFAULT);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            AudioStatus status = AudioStatus.CREATOR.createFromParcel(parcel);
            status.setState(AudioStatus.State.STOPPED);
            return status;
        } catch (RuntimeException e) {
            LogHelper.e(LOG_TAG, "Can't read saved status", e);
            return new AudioStatus();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Saves each full status; position updates (type 1) are not saved.
     */
    @Override
    public void onUpdate(int updateType, AudioStatus audioStatus) {
        if (updateType == 1) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            audioStatus.writeToParcel(parcel, 0);
            String saved = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
            mPreferences.edit().putString(KEY_STATUS, saved).apply();
        } finally {
            parcel.recycle();
        }
    }
}
