package tunein.model.common;

import com.google.gson.annotations.SerializedName;

/**
 * The share action of a guide item: whether it can be shared, and the text and url to share.
 */
public class ShareAction {
    @SerializedName("CanShare")
    private boolean mCanShare;

    @SerializedName("ShareText")
    private String mShareText;

    @SerializedName("ShareUrl")
    private String mShareUrl;

    public boolean canShare() {
        return mCanShare;
    }

    public String getShareText() {
        return mShareText;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareable(boolean canShare) {
        mCanShare = canShare;
    }

    public void setShareText(String shareText) {
        mShareText = shareText;
    }

    public void setShareUrl(String shareUrl) {
        mShareUrl = shareUrl;
    }
}
