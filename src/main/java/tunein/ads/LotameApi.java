package tunein.ads;

import com.google.gson.annotations.SerializedName;

/**
 * The Lotame audience extraction reply: {"Profile":{"Audiences":{"Audience":[{"abbr":...}]}}}.
 */
public class LotameApi {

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
