/*
 * Static accessors for player options, some stored through TuneIn's preference helpers and some
 * through the cached main settings, with defaults supplied at each read. The player-activity flag
 * is keyed by a string resource id rather than a literal key.
 */
package tunein.settings;

import tunein.library.R;
import tunein.library.common.TuneIn;

public class PlayerSettings {
    public static boolean getAutoRestartPlayerDefault() {
        return TuneIn.readPreference("player.autoRestartPlayerDefault", true);
    }

    public static int getBufferSizeSecondsDefault() {
        // Defaults to 1800 when nothing is stored.
        return TuneIn.readPreference("player.bufferSizeDefault", 1800);
    }

    public static boolean getSkippablePrerollsEnabled() {
        // Skippable prerolls are on by default, while EOS flush below is off by default.
        return SettingsFactory.getMainSettings().readPreference("ads.audio.enableskippreroll", true);
    }

    public static boolean isEosFlushEnabled() {
        return SettingsFactory.getMainSettings().readPreference("player.enableEosFlush", false);
    }

    public static void setAutoRestartPlayerDefault(boolean newAutoRestartPlayerDefault) {
        TuneIn.writePreference("player.autoRestartPlayerDefault", newAutoRestartPlayerDefault);
    }

    public static void setBufferSizeSecondsDefault(int bufferSizeSeconds) {
        TuneIn.writePreference("player.bufferSizeDefault", bufferSizeSeconds);
    }

    public static void setEosFlushEnabled(boolean newEosFlushEnabled) {
        SettingsFactory.getMainSettings().writePreference("player.enableEosFlush", newEosFlushEnabled);
    }

    public static void setSkippablePrerollsEnabled(boolean newSkippablePrerollsEnabled) {
        SettingsFactory.getMainSettings().writePreference("ads.audio.enableskippreroll", newSkippablePrerollsEnabled);
    }

    public static void setUseEchoButtonTopRight(boolean use) {
        TuneIn.writePreference("player.topright.button.echo", use);
    }

    public static void setUsePlayerActivityV2(boolean use) {
        // Uses the resource-id overload of TuneIn.writePreference; usePlayerActivityV2 reads the
        // same id, so both must change together.
        TuneIn.writePreference(R.string.settings_dev_use_player_activity_v2, use);
    }

    public static boolean useEchoButtonTopRight() {
        return TuneIn.readPreference("player.topright.button.echo", false);
    }

    public static boolean usePlayerActivityV2() {
        return TuneIn.readPreference(R.string.settings_dev_use_player_activity_v2, false);
    }
}
