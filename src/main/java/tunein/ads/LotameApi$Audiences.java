package tunein.ads;

import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper whose "Audience" key holds an array of entries.
 */
class Audiences {
        @SerializedName("Audience")
        public LotameApi.Audience[] mAudience;
}
