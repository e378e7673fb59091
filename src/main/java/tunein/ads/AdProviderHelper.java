/*
 * Keeps an ad provider's enabled state, debug reporting and targeting parameters in step with app
 * state and broadcasts. init applies the remote config, creates a TuneInAdParamProvider, pushes
 * the first debug and enabled flags, then registers four receivers that deliver every later
 * change. Audio status broadcasts go through onUpdateAudioStatus, which stores the latest status
 * used by the readiness checks, passes it to the param provider only while playback is active,
 * sets or clears a primary guide id override, and recomputes whether ads are enabled. The static
 * setEnableDebugReporting writes the setting and broadcasts it so a running helper forwards it to
 * the provider.
 */
package tunein.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.AdProvider;

import tunein.activities.ProfileActivity;
import tunein.audio.audioservice.AudioService;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.settings.SubscriptionSettings;

import static tunein.audio.audioservice.model.AudioStatus.State.BUFFERING;
import static tunein.audio.audioservice.model.AudioStatus.State.ERROR;
import static tunein.audio.audioservice.model.AudioStatus.State.NOT_INITIALIZED;
import static tunein.audio.audioservice.model.AudioStatus.State.OPENING;
import static tunein.audio.audioservice.model.AudioStatus.State.PLAYING;
import static tunein.audio.audioservice.model.AudioStatus.State.PREFETCH;
import static tunein.audio.audioservice.model.AudioStatus.State.SEEKING;
import static tunein.audio.audioservice.model.AudioStatus.State.WAITING_CONNECTION;

public class AdProviderHelper {

    /**
     * Sent by setEnableDebugReporting; the receiver carries no value from it and re-reads the
     * stored setting instead.
     */
    public static String ACTION_AD_DEBUG_REPORTING_CHANGED = "tuneinAdDebugReportingChanged";

    /**
     * The receiver stores the screen name extra as it comes, so a broadcast with this action but
     * no extra resets the name to null.
     */
    public static String ACTION_AD_SCREEN_NAME_CHANGED = "tuneinAdScreenNameChanged";

    public static String EXTRA_AD_SCREEN_NAME = "tuneinAdScreenName";

    /**
     * Null until init creates it, so getAdParamProvider returns null before init.
     */
    private AdParamProvider mAdParamProvider;
    private AdProvider      mAdProvider;
    /**
     * Null until the first status reaches onUpdateAudioStatus; both status checks return false
     * while it is null.
     */
    private AudioStatus     mAudioStatus;
    private String          mAdScreenName;

    private BroadcastReceiver mAdDebugReportingReceiver;
    private BroadcastReceiver mAdScreenNameReceiver;
    private BroadcastReceiver mAudioStatusReceiver;
    private BroadcastReceiver mSubscriptionStatusReceiver;

    private TuneIn mTuneIn = TuneIn.get();


    public AdProviderHelper(AdProvider adProvider) {
        mAdProvider = adProvider;
    }

    /**
     * Only in these states is the status handed to the param provider; any other state clears it
     * there.
     */
    private boolean isAudioStatusActive() {
        if (mAudioStatus != null) {
            AudioStatus.State state = mAudioStatus.getState();
            return (state == BUFFERING || state == PLAYING || state == SEEKING
                    || state == OPENING || state == PREFETCH);
        }
        return false;
    }

    /**
     * Requires a non-null status; shouldEnableAdProvider calls it only after isAudioStatusReady
     * returned true, which is false for null.
     */
    private boolean isAudioStatusAdEligible() {
        return mAudioStatus.isAdEligible();
    }

    /**
     * PREFETCH counts as active above but not as ready here, so a prefetching stream skips the ad
     * eligibility check.
     */
    private boolean isAudioStatusReady() {
        if (mAudioStatus != null) {
            AudioStatus.State state = mAudioStatus.getState();
            return (state != NOT_INITIALIZED && state != WAITING_CONNECTION && state != ERROR
                    && state != PREFETCH);
        }
        return false;
    }

    /**
     * When this is true, onUpdateAudioStatus leaves the current primary guide id override as it
     * is.
     */
    private boolean isProfileShowingOverridingStation() {
        Activity activity = TuneIn.get().getCurrentActivity();
        if (!(activity instanceof ProfileActivity)) {
            return false;
        }
        return Globals
                .isAdsTargetOverrideStation(((ProfileActivity) activity).getGuideId());
    }

    private void registerAdDebugReportingReceiver() {
        mAdDebugReportingReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Nothing is read from the intent; the value comes from the stored setting.
                mAdProvider.enableDebugReporting(shouldEnableDebugReporting());
            }
        };

        IntentFilter intentFilter = new IntentFilter(ACTION_AD_DEBUG_REPORTING_CHANGED);
        mTuneIn.registerReceiver(mAdDebugReportingReceiver, intentFilter);
    }

    private void registerAdScreenNameReceiver() {
        mAdScreenNameReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                mAdScreenName = intent.getStringExtra(AdProviderHelper.EXTRA_AD_SCREEN_NAME);
            }
        };

        IntentFilter intentFilter = new IntentFilter(ACTION_AD_SCREEN_NAME_CHANGED);
        mTuneIn.registerReceiver(mAdScreenNameReceiver, intentFilter);
    }

    private void registerAudioStatusReceiver() {
        mAudioStatusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without a status extra are ignored.
                AudioStatus audioStatus = intent.getParcelableExtra(AudioService.BROADCAST_EXTRA_AUDIO_STATUS);
                if (audioStatus != null) {
                    onUpdateAudioStatus(audioStatus);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("tunein.audioservice.broadcast.STATUS");
        mTuneIn.registerReceiver(mAudioStatusReceiver, intentFilter);
    }

    private void registerSubscriptionStatusReceiver() {
        mSubscriptionStatusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Recomputed from the current pro, subscription and audio state; the intent's
                // contents are not used.
                mAdProvider.setEnabled(shouldEnableAdProvider());
            }
        };

        IntentFilter intentFilter = new IntentFilter("tuneinSubscriptionStatusChanged");
        // From API level TIRAMISU on, the receiver is registered as not exported, so only
        // broadcasts from this app reach it; older levels use the overload without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mTuneIn.registerReceiver(mSubscriptionStatusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mTuneIn.registerReceiver(mSubscriptionStatusReceiver, intentFilter);
        }
    }

    /**
     * Pro or subscribed always disables ads. Otherwise a ready status must also be ad eligible,
     * while a status that is not ready, including no status yet, enables ads without that check.
     * Example: a free, unsubscribed user in state PLAYING with an ineligible status gets false;
     * the same user in state ERROR gets true.
     */
    private boolean shouldEnableAdProvider() {
        if (isAudioStatusReady()) {
            // Ads enabled only if it's the _free_ version, not subscribed
            // and the audio status is Ad eligible

            if (!mTuneIn.isProVersion()
                    && !SubscriptionSettings.isSubscribed()
                    && isAudioStatusAdEligible()) {
                return true;
            }
        } else {
            // Ads enabled only if it's the _free_ version and not subscribed

            if (!mTuneIn.isProVersion() && !SubscriptionSettings.isSubscribed()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when the debug reporting setting is 1.
     */
    public static boolean shouldEnableDebugReporting() {
        int enabled = Globals.getAdsDebugReportingEnabled();

        // A negative value means the setting is unset; it and every value other than 1 give false.
        if (enabled < 0) {
            return false;
        }

        return enabled == 1;
    }

    /**
     * Stores the debug reporting setting and tells the helper's receiver, which passes it on to
     * the ad provider.
     */
    public static void setEnableDebugReporting(boolean enabled) {
        Globals.setAdsDebugReportingEnabled(enabled);

        Intent intent = new Intent(ACTION_AD_DEBUG_REPORTING_CHANGED);
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(TuneIn.get().getPackageName());
        TuneIn.get().sendBroadcast(intent);
    }

    /**
     * Remote config is forwarded only when non-empty, but the banner and audio ad flags are pushed
     * from Globals on every call.
     */
    public void applyConfig(String spiJSON) {
        if (!TextUtils.isEmpty(spiJSON)) {
            mAdProvider.initRemote(spiJSON);
        }
        mAdProvider.setBannerAdsEnabled(Globals.isBannerAdsEnabled());
        mAdProvider.setAudioAdsEnabled(Globals.isAudioAdsEnabled());
    }

    public AdParamProvider getAdParamProvider() {
        return mAdParamProvider;
    }

    public String getAdScreenName() {
        return mAdScreenName;
    }

    public AudioStatus getCurrentAudioStatus() {
        return mAudioStatus;
    }

    public void init() {
        // Config and param provider are in place before the enabled flag is computed; receivers
        // are registered last, so broadcasts sent before init are not seen.
        applyConfig(Globals.getAdConfigJsonRemote());
        mAdParamProvider = new TuneInAdParamProvider(mTuneIn);
        mAdProvider.setAdParamProvider(mAdParamProvider);
        mAdProvider.enableDebugReporting(shouldEnableDebugReporting());
        mAdProvider.setEnabled(shouldEnableAdProvider());

        registerAudioStatusReceiver();
        registerSubscriptionStatusReceiver();
        registerAdScreenNameReceiver();
        registerAdDebugReportingReceiver();
    }

    public void onUpdateAudioStatus(AudioStatus audioStatus) {
        // A null status is ignored and the previous one stays in effect.
        if (audioStatus == null) {
            return;
        }

        mAudioStatus = audioStatus;

        // Param provider updates happen only after init has created it; before that only the
        // enabled flag is recomputed.
        if (mAdParamProvider instanceof TuneInAdParamProvider) {
            if (isAudioStatusActive()) {
                ((TuneInAdParamProvider) mAdParamProvider).updateAudioStatus(mAudioStatus);
            }
            else {
                ((TuneInAdParamProvider) mAdParamProvider).updateAudioStatus(null);
            }

            // A playing station that is an override station becomes the targeting override, any
            // other clears it, unless a profile for an override station is showing.
            String primaryGuideId = mAudioStatus.getAudioMetadata().getPrimaryGuideId();
            if (!isProfileShowingOverridingStation()) {
                if (Globals.isAdsTargetOverrideStation(primaryGuideId)) {
                    mAdParamProvider.setPrimaryGuideIdOverride(primaryGuideId);
                }
                else {
                    mAdParamProvider.setPrimaryGuideIdOverride(null);
                }
            }
        }

        // Readiness and eligibility may have changed with the new status, so the enabled flag is
        // recomputed.
        mAdProvider.setEnabled(shouldEnableAdProvider());
    }
}
