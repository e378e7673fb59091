/*
 * Decides whether a preroll audio ad may play, using static config from updateConfig and a last
 * played timestamp kept in Globals. Ads stay disabled with a 300 second interval until
 * updateConfig runs.
 */
package tunein.ads;

import tunein.audio.audioservice.model.ServiceConfig;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.settings.SubscriptionSettings;
import tunein.unlock.UnlockSettings;

public class PrerollRulesHelper {

    private static boolean audioAdsEnabled = false;
    private static int audioAdsInterval = 300;


    public static boolean canPlayPrerollAd() {
        // The always-send setting skips every other check, including pro, subscription and recent
        // play.
        if (!Globals.alwaysSendPrerollRequest()) {
            if (!audioAdsEnabled) {
                return false;
            }
            else if (TuneIn.get().isProVersion()
                    || SubscriptionSettings.isSubscribed()
                    || UnlockSettings.isPrerollDisabled()) {
                return false;
            }
            else if (hasPrerollBeenPlayedRecently()) {
                return false;
            }
        }

        return true;
    }

    private static boolean hasPrerollBeenPlayedRecently() {
        long lastPlayedTime = Globals.getAudioAdsLastPlayedTimestamp();

        // The interval is in seconds: last played at time T with interval 300 blocks until T +
        // 300000 ms. A timestamp of 0 or less counts as never played.
        return lastPlayedTime > 0
                && lastPlayedTime + audioAdsInterval * 1000 > System.currentTimeMillis();
    }

    public static void setPrerollPlayedTimestamp(long timestamp) {
        Globals.setAudioAdsLastPlayedTimestamp(timestamp);
    }

    public static void updateConfig(ServiceConfig serviceConfig) {
        audioAdsEnabled = serviceConfig.isAudioAdsEnabled();
        audioAdsInterval = serviceConfig.getAudioAdsInterval();
    }
}
