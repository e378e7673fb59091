package tunein.ads;

import com.google.gson.annotations.SerializedName;

/**
 * Gson profile object whose "Audiences" key holds the audience list.
 */
class Profile {
        @SerializedName("Audiences")
        public LotameApi.Audiences mAudiences;
}
