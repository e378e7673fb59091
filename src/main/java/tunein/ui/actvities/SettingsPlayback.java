package tunein.ui.actvities;

import android.preference.PreferenceFragment;

/**
 * The playback part of the settings screen (buffer sizes, preferred stream, auto restart, car
 * mode, ducking).
 */
public class SettingsPlayback {

    public void attachPref(PreferenceFragment fragment) {
        throw new UnsupportedOperationException("not written yet");
    }
}
