package tunein.model.common;

import com.google.gson.annotations.SerializedName;

/**
 * Where a guide item was reached from: a label and the item token to report with it.
 */
public class Source {
    @SerializedName("Label")
    private String mLabel;

    @SerializedName("Token")
    private String mToken;

    public Source(String label, String token) {
        mLabel = label;
        mToken = token;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getToken() {
        return mToken;
    }
}
