package tunein.ads;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tunein.base.network.INetworkProvider;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.network.NetworkRequestExecutor;

/**
 * Fetches the user's Lotame audiences for the advertising id and keeps them in LotameSettings.
 */
public class LotameManager {
    private static final String LOG_TAG = LogHelper.getTag(LotameManager.class);

    /**
     * Asks the audience URL from the config; the audiences of a reply replace the stored ones, a
     * failed request keeps them.
     */
    public void makeRequests(String adId) {
        String audienceUrl = LotameSettings.getAudienceUrl();
        if (TextUtils.isEmpty(audienceUrl)) {
            LogHelper.d(LOG_TAG, "No audience URL");
            return;
        }
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(LotameApi.createAudienceRequest(audienceUrl, adId),
                new INetworkProvider.INetworkProviderObserver<LotameApi.AudienceExtractionResponse>() {
                    @Override
                    public void onResponseSuccess(Response<LotameApi.AudienceExtractionResponse> response) {
                        LotameSettings.setAudiences(getAudiences(response.getResponseData()));
                    }

                    @Override
                    public void onResponseError(ErrorInfo errorInfo) {
                        LogHelper.d(LOG_TAG, "Audience request failed: %s", errorInfo.getErrorMessage());
                    }
                });
    }

    /**
     * The abbreviations of the reply's audiences; empty when the reply holds none.
     */
    private static List<String> getAudiences(LotameApi.AudienceExtractionResponse response) {
        List<String> audiences = new ArrayList<>();
        if (response == null || response.mProfile == null || response.mProfile.mAudiences == null
                || response.mProfile.mAudiences.mAudience == null) {
            return audiences;
        }
        for (LotameApi.Audience audience : response.mProfile.mAudiences.mAudience) {
            if (audience != null && !TextUtils.isEmpty(audience.mAbbr)) {
                audiences.add(audience.mAbbr);
            }
        }
        return audiences;
    }
}
