package tunein.ads;

import com.google.gson.annotations.SerializedName;

/**
 * Gson root of the audience extraction response, holding the "Profile" object.
 */
class AudienceExtractionResponse {
        @SerializedName("Profile")
        public LotameApi.Profile mProfile;
}
