package tunein.ui.actvities;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import tunein.library.R;
import tunein.library.common.Globals;

/**
 * The playback part of the settings screen (buffer sizes, auto restart, car mode, ducking). The
 * ducking and car mode switches store themselves; auto restart and the two buffer lengths (in
 * seconds) are kept through Globals, which holds them as a boolean and as numbers.
 */
public class SettingsPlayback {

    public void attachPref(PreferenceFragment fragment) {
        SwitchPreference autoRestart = (SwitchPreference) fragment.findPreference(fragment.getString(R.string.key_settings_autorestart_player));
        if (autoRestart != null) {
            // Its default comes from the app config, so the switch shows what Globals reads.
            autoRestart.setChecked(Globals.shouldAutoRestartPlayer());
            autoRestart.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Globals.setAutoRestartPlayer((Boolean) newValue);
                    return true;
                }
            });
        }

        final ListPreference bufferBeforePlay = (ListPreference) fragment.findPreference(fragment.getString(R.string.key_settings_bufferbeforeplay));
        if (bufferBeforePlay != null) {
            showSeconds(bufferBeforePlay, Globals.getBufferSizeBeforePlayInSec());
            bufferBeforePlay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int seconds = Integer.parseInt((String) newValue);
                    Globals.setBufferSizeBeforePlay(seconds);
                    showSeconds(bufferBeforePlay, seconds);
                    return true;
                }
            });
        }

        final ListPreference bufferSize = (ListPreference) fragment.findPreference(fragment.getString(R.string.key_settings_buffer_size));
        if (bufferSize != null) {
            showSeconds(bufferSize, Globals.getBufferSize());
            bufferSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int seconds = Integer.parseInt((String) newValue);
                    Globals.setBufferSize(seconds);
                    showSeconds(bufferSize, seconds);
                    return true;
                }
            });
        }
    }

    /**
     * Selects the row of that many seconds and shows it as the summary (none when it is not one of
     * the rows).
     */
    private static void showSeconds(ListPreference preference, int seconds) {
        preference.setValue(String.valueOf(seconds));
        preference.setSummary(preference.getEntry());
    }
}
