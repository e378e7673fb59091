/*
 * Persists unlock campaign state in the main settings store and derives ad-suppression flags from
 * it. updateUnlockInfo turns a server reply into an absolute end time plus flags. isUnlocked
 * compares that end time with the wall clock, and the preroll, 300x250 and welcomestitial checks
 * depend on it, so the stored disable flags take effect only while a campaign is active.
 */
package tunein.unlock;

import android.text.TextUtils;

import tunein.log.LogHelper;
import tunein.settings.Settings;
import tunein.settings.SettingsFactory;

public class UnlockSettings {
    private static final String LOG_TAG = LogHelper.getTag(UnlockSettings.class);

    private static final String KEY_UNLOCK_ENABLED = "unlock.enabled";
    private static final String KEY_CAMPAIGN_ID = "unlock.campaignId";
    private static final String KEY_CAMPAIGN_END_TIME = "unlock.endTime";
    private static final String KEY_UNLOCK_NFL_UNLOCKS = "unlock.nflUnlocks";
    private static final String KEY_UPSELL_TEMPLATE = "unlock.upsellTemplate";
    private static final String KEY_UNLOCK_PREROLL_DISABLED = "unlock.prerollDisabled";
    private static final String KEY_UNLOCK_300x250_DISABLED = "unlock.300x250Disabled";

    public static long getCampaignEndTime() {
        // Epoch milliseconds; 0 means no campaign.
        return getSettings().readPreference(KEY_CAMPAIGN_END_TIME, 0l);
    }

    public static int getCampaignId() {
        return getSettings().readPreference(KEY_CAMPAIGN_ID, 0);
    }

    public static int getNflUnlocks() {
        return getSettings().readPreference(KEY_UNLOCK_NFL_UNLOCKS, 0);
    }

    private static Settings getSettings() {
        return SettingsFactory.getMainSettings();
    }

    public static String getUpsellTemplate() {
        // Null when never written; UnlockController writes an empty string after handling the
        // upsell.
        return getSettings().readPreference(KEY_UPSELL_TEMPLATE, null);
    }

    public static boolean is300x250Disabled() {
        return isUnlocked() && is300x250DisabledWhenUnlocked();
    }

    private static boolean is300x250DisabledWhenUnlocked() {
        // Defaults to true when never written, so an active campaign suppresses this ad unless
        // false was stored.
        return getSettings().readPreference(KEY_UNLOCK_300x250_DISABLED, true);
    }

    public static boolean isPrerollDisabled() {
        return isUnlocked() && isPrerollDisabledWhenUnlocked();
    }

    private static boolean isPrerollDisabledWhenUnlocked() {
        return getSettings().readPreference(KEY_UNLOCK_PREROLL_DISABLED, true);
    }

    public static boolean isUnlockEnabled() {
        return getSettings().readPreference(KEY_UNLOCK_ENABLED, false);
    }

    /**
     * True only while an end time is set and still in the future; an end time of 0 or one already
     * past counts as locked. Changing the device clock changes the result.
     */
    public static boolean isUnlocked() {
        final long campaignEndTime = getCampaignEndTime();
        if (campaignEndTime > 0 && System.currentTimeMillis() < campaignEndTime) {
            return true;
        }

        return false;
    }

    public static boolean isWelcomestitialDisabled() {
        return isUnlocked();
    }

    public static void set300x250DisabledWhenUnlocked(final boolean disabled) {
        getSettings().writePreference(KEY_UNLOCK_300x250_DISABLED, disabled);
    }

    public static void setCampaignEndTime(final long endTime) {
        getSettings().writePreference(KEY_CAMPAIGN_END_TIME, endTime);
    }

    public static void setCampaignId(final int campaignId) {
        getSettings().writePreference(KEY_CAMPAIGN_ID, campaignId);
    }

    public static void setNflUnlocks(final int nflUnlocks) {
        getSettings().writePreference(KEY_UNLOCK_NFL_UNLOCKS, nflUnlocks);
    }

    public static void setPrerollDisabledWhenUnlocked(final boolean disabled) {
        getSettings().writePreference(KEY_UNLOCK_PREROLL_DISABLED, disabled);
    }

    public static void setUnlockEnabled(final boolean enabled) {
        getSettings().writePreference(KEY_UNLOCK_ENABLED, enabled);
    }

    public static void setUpsellTemplate(final String upsellTemplate) {
        getSettings().writePreference(KEY_UPSELL_TEMPLATE, upsellTemplate);
    }

    public static void updateUnlockInfo(final UnlockInfo unlockInfo) {
        // Stays 0 when SecondsRemaining is zero or negative, which makes isUnlocked false.
        long campaignEndTime = 0l;

        if (unlockInfo.getSecondsRemaining() > 0) {
            // SecondsRemaining is a long, so the product is computed in long; for example 3600
            // seconds at time T gives T + 3,600,000 ms.
            campaignEndTime = System.currentTimeMillis() + (1000 * unlockInfo.getSecondsRemaining());
        }

        LogHelper.d(LOG_TAG, "Campaign end time: %d", campaignEndTime);

        setCampaignId(unlockInfo.getCampaignId());
        setCampaignEndTime(campaignEndTime);
        setNflUnlocks(unlockInfo.getNflUnlocks());
        // An empty template leaves the stored one in place, so a reply without one does not drop a
        // pending upsell.
        if (!TextUtils.isEmpty(unlockInfo.getUpsellTemplate())) {
            setUpsellTemplate(unlockInfo.getUpsellTemplate());
        }
        // Flags are written whatever the end time is, but they only matter while isUnlocked is
        // true.
        set300x250DisabledWhenUnlocked(unlockInfo.isDisable300x250());
        setPrerollDisabledWhenUnlocked(unlockInfo.isDisablePreroll());
    }
}
