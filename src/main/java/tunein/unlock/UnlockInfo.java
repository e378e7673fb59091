/*
 * Holds one unlock campaign as Gson reads it from the server reply, exposed through read-only
 * getters. UnlockSettings.updateUnlockInfo copies these values into preferences and turns the
 * relative SecondsRemaining into an absolute end time. Keys absent from the reply leave Java
 * defaults: 0, false or null.
 */
package tunein.unlock;

import com.google.gson.annotations.SerializedName;

public class UnlockInfo {
    @SerializedName(value = "CampaignId")
    private int mCampaignId;

    @SerializedName(value = "NflUnlocks")
    private int mNflUnlocks;

    @SerializedName(value = "SecondsRemaining")
    private long mSecondsRemaining;

    @SerializedName(value = "UpsellTemplate")
    private String mUpsellTemplate;

    @SerializedName(value = "Disable300x250")
    private boolean mDisable300x250;

    @SerializedName(value = "DisablePreroll")
    private boolean mDisablePreroll;

    public int getCampaignId() {
        return mCampaignId;
    }

    public int getNflUnlocks() {
        return mNflUnlocks;
    }

    public long getSecondsRemaining() {
        return mSecondsRemaining;
    }

    public String getUpsellTemplate() {
        return mUpsellTemplate;
    }

    public boolean isDisable300x250() {
        return mDisable300x250;
    }

    public boolean isDisablePreroll() {
        return mDisablePreroll;
    }
}
