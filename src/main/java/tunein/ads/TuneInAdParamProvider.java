/*
 * Supplies the ad SDK's targeting values from app state. Content values (classification, genre,
 * guide ids, event, family, mature, on-demand) are read from the AudioStatus last passed to
 * updateAudioStatus, and each falls back to null or false while that status is null. User, device,
 * A/B, unlock and Lotame values are read from settings and globals on every call. The primary
 * guide id override is held here until it is set again.
 */
package tunein.ads;

import android.content.Context;

import com.beltadex.tuneinadsdkv2.AdParamProvider;

import java.util.List;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.analytics.AnalyticsSettings;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.authentication.AccountSettings;
import tunein.settings.OptionsSettings;
import tunein.unlock.UnlockSettings;

import utility.DeviceId;
import utility.Utils;

/**
 * The app's ad targeting parameters: the playing item from the last active audio status, the
 * user and device from the app settings, and the unlock state.
 */
public class TuneInAdParamProvider extends AdParamProvider {

    /**
     * Replaced on each updateAudioStatus; the content getters all read whatever it holds at call
     * time.
     */
    private AudioStatus mAudioStatus;
    /**
     * Kept apart from the audio status, so a new status does not clear it; only
     * setPrimaryGuideIdOverride changes it.
     */
    private String mPrimaryGuideIdOverride;

    public TuneInAdParamProvider(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * Null when no audio is active.
     */
    public void updateAudioStatus(AudioStatus audioStatus) {
        mAudioStatus = audioStatus;
    }

    @Override
    public String getAbTests() {
        return Globals.getAbTestIds();
    }

    @Override
    public String getAdId() {
        return TuneIn.getAdId();
    }

    @Override
    public String getClassification() {
        // Each content getter checks the status the same way: null for strings, false for flags.
        return mAudioStatus != null ? mAudioStatus.getContentClassification() : null;
    }

    @Override
    public String getGenreId() {
        return mAudioStatus != null ? mAudioStatus.getGenreId() : null;
    }

    /**
     * The audiences LotameManager last fetched; null when none are known.
     */
    @Override
    public List<String> getLotameAudiences() {
        return LotameSettings.getAudiences();
    }

    /**
     * The app signs in by user name and keeps no OAuth token, so reports carry the user name.
     */
    @Override
    public String getOAuthToken() {
        return null;
    }

    @Override
    public String getPartnerId() {
        // Read from the app's string resources through the context passed to the constructor.
        return mApplicationContext.getString(R.string.value_partner_id);
    }

    @Override
    public String getPersona() {
        return Globals.getPersona();
    }

    @Override
    public String getPrimaryGuideId() {
        return mAudioStatus != null ? mAudioStatus.getAudioMetadata().getPrimaryGuideId() : null;
    }

    @Override
    public String getPrimaryGuideIdOverride() {
        return mPrimaryGuideIdOverride;
    }

    @Override
    public String getProvider() {
        return Utils.getProvider();
    }

    /**
     * Ad reports go to the app's report server.
     */
    @Override
    public String getReportBaseURL() {
        return AnalyticsSettings.getReportBaseUrl();
    }

    @Override
    public String getSecondaryGuideId() {
        return mAudioStatus != null ? mAudioStatus.getAudioMetadata().getSecondaryGuideId() : null;
    }

    @Override
    public String getSerial() {
        // A new DeviceId is built on each call from the application context.
        return new DeviceId(mApplicationContext).get();
    }

    @Override
    public int getUnlockCampaignId() {
        // Unlock values come from UnlockSettings on every call, so a change there shows on the
        // next read.
        return UnlockSettings.getCampaignId();
    }

    @Override
    public String getUsername() {
        return AccountSettings.getUsername();
    }

    @Override
    public boolean isEvent() {
        // False, not an error, while no audio is active.
        return mAudioStatus != null && mAudioStatus.isEvent();
    }

    @Override
    public boolean isFamily() {
        return mAudioStatus != null && mAudioStatus.isFamilyContent();
    }

    @Override
    public boolean isMature() {
        return mAudioStatus != null && mAudioStatus.isMatureContent();
    }

    @Override
    public boolean isNewUser() {
        return OptionsSettings.isFirstLaunchInOpmlConfig();
    }

    @Override
    public boolean isOnDemand() {
        return mAudioStatus != null && mAudioStatus.isOnDemand();
    }

    @Override
    public boolean isUnlockEnabled() {
        return UnlockSettings.isUnlockEnabled();
    }

    @Override
    public boolean isUnlocked() {
        return UnlockSettings.isUnlocked();
    }

    @Override
    public int nflUnlocks() {
        return UnlockSettings.getNflUnlocks();
    }

    @Override
    public void setPrimaryGuideIdOverride(String guideId) {
        // Stays in force across audio status changes until replaced; null clears it.
        mPrimaryGuideIdOverride = guideId;
    }
}
