/*
 * Turns changes in an audio session's ad metadata into companion ad requests or refreshes on an
 * AdViewController. Both public callbacks feed checkForCompanionAd, which compares the new
 * metadata with the last seen metadata so an unchanged ad triggers nothing again. Metadata that is
 * active builds a CompanionAdInfo according to its provider id, and metadata that is inactive
 * after earlier metadata forces a refresh of the controller. The last seen metadata is the only
 * state kept between calls.
 */
package tunein.ads;

import android.os.SystemClock;
import android.text.TextUtils;

import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.AdViewController;
import com.beltadex.tuneinadsdkv2.model.CompanionAdInfo;

import tunein.audio.audioservice.model.AudioAdMetadata;
import tunein.audio.audiosession.model.AudioSession;
import tunein.library.common.TuneIn;

public class CompanionAdHelper {

    private AdViewController mAdViewController;
    private AudioAdMetadata mLastAudioAdMetadata;

    public CompanionAdHelper(AdViewController adViewController) {
        mAdViewController = adViewController;
    }

    private void checkForCompanionAd(AudioSession audioSession) {
        if (audioSession == null) {
            return;
        }

        AudioAdMetadata audioAdMetadata = audioSession.getAudioAdMetadata();

        // Equality comes from AudioAdMetadata.equals, so repeated updates for the same ad do
        // nothing.
        if (mLastAudioAdMetadata == null || !mLastAudioAdMetadata.equals(audioAdMetadata)) {
            // Provider ids 1 and 2 share one request builder and 3 uses another; any other id is
            // ignored.
            if (audioAdMetadata.isActive(SystemClock.elapsedRealtime())) {
                switch (audioAdMetadata.getProviderId()) {
                    case 1:
                    case 2:
                        onOblenoActive(audioAdMetadata);
                        break;
                    case 3:
                        onAbacastBannerAdActive(audioAdMetadata);
                        break;
                }

            } else if (mLastAudioAdMetadata != null) {
                switch (audioAdMetadata.getProviderId()) {
                    case 1:
                    case 2:
                        onOblenoInactive();
                        break;
                    case 3:
                        onAbacastBannerAdInactive();
                        break;
                }
            }
        }

        // Stored even when nothing was requested, so the next call compares against this metadata.
        mLastAudioAdMetadata = audioAdMetadata;
    }

    private void onAbacastBannerAdActive(AudioAdMetadata metadata) {
        CompanionAdInfo info = new CompanionAdInfo(3);
        info.setDisplayUrl(metadata.getDisplayUrl());
        // Integer division truncates: 15500 ms becomes 15 seconds.
        info.setDurationSec(metadata.getDurationMs() / 1000);
        mAdViewController.requestCompanionAd(info);
    }

    private void onAbacastBannerAdInactive() {
        mAdViewController.forceRefresh();
    }

    private void onOblenoActive(AudioAdMetadata metadata) {
        // Mirrors provider id 1 or 2; it stays 0 for other ids, but only 1 and 2 reach this
        // method.
        int type = 0;
        if (metadata.getProviderId() == 1) {
            type = 1;
        } else if (metadata.getProviderId() == 2) {
            type = 2;
        }

        AdParamProvider adParamProvider = TuneIn.get().getAdParamProvider();

        String playerId;
        String oblenoTags;

        // An empty player id falls back to the partner id of the helper's param provider, and
        // empty tags fall back to "device=" plus the param provider's device value.
        if (TextUtils.isEmpty(metadata.getOblenoPlayerId())) {
            AdProviderHelper adProviderHelper = TuneIn.get().getAdProviderHelper();
            playerId = adProviderHelper.getAdParamProvider().getPartnerId();
        } else {
            playerId = metadata.getOblenoPlayerId();
        }

        if (TextUtils.isEmpty(metadata.getOblenoTagsArray())) {
            oblenoTags = "device=" + adParamProvider.getDevice();
        } else {
            oblenoTags = metadata.getOblenoTagsArray();
        }

        CompanionAdInfo info = new CompanionAdInfo(type);
        info.setUUID(metadata.getUUID());
        info.setOblenoContext(metadata.getOblenoContext());
        info.setOblenoTagsArray(oblenoTags);
        info.setOblenoPlayerId(playerId);
        info.setOblenoLotameAudiences(metadata.getOblenoLotameAudiences());
        info.setDisplayUrl(metadata.getDisplayUrl());
        info.setDurationSec(metadata.getDurationMs() / 1000);
        info.setDependsOn(metadata.getDependsOn());
        mAdViewController.requestCompanionAd(info);
    }

    private void onOblenoInactive() {
        mAdViewController.forceRefresh();
    }

    public void onAudioMetadataUpdate(AudioSession audioSession) {
        checkForCompanionAd(audioSession);
    }

    public void onAudioSessionUpdated(AudioSession audioSession) {
        checkForCompanionAd(audioSession);
    }
}
