package tunein.ads;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import tunein.base.network.parser.GsonResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.network.request.BasicRequest;

/**
 * The Lotame audience extraction request, and its reply:
 * {"Profile":{"Audiences":{"Audience":[{"abbr":...}]}}}.
 */
public class LotameApi {
    /** The query parameter that names the device by its advertising id. */
    private static final String PARAM_MOBILE_ID = "mid";

    /**
     * A GET of the audience URL for this advertising id. It has no tracking category, so it is
     * left out of the request metrics.
     */
    static BaseRequest<AudienceExtractionResponse> createAudienceRequest(String audienceUrl, String adId) {
        String url = Uri.parse(audienceUrl).buildUpon().appendQueryParameter(PARAM_MOBILE_ID, adId).build().toString();
        return new BasicRequest<>(url, null, new GsonResponseParser<>(AudienceExtractionResponse.class));
    }

    /**
     * Gson model for one audience entry; only its "abbr" field is read.
     */
    static class Audience {
            @SerializedName("abbr")
            public String mAbbr;
    }

    /**
     * Gson root of the audience extraction response, holding the "Profile" object.
     */
    static class AudienceExtractionResponse {
            @SerializedName("Profile")
            public LotameApi.Profile mProfile;
    }

    /**
     * Gson wrapper whose "Audience" key holds an array of entries.
     */
    static class Audiences {
            @SerializedName("Audience")
            public LotameApi.Audience[] mAudience;
    }

    /**
     * Gson profile object whose "Audiences" key holds the audience list.
     */
    static class Profile {
            @SerializedName("Audiences")
            public LotameApi.Audiences mAudiences;
    }
}
