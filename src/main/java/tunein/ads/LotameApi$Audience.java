package tunein.ads;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one audience entry; only its "abbr" field is read.
 */
class Audience {
        @SerializedName("abbr")
        public String mAbbr;
}
