/*
 * Adds an unlock action and an action guide id to the campaign fields it inherits; Gson fills
 * these from the keys named below, and the response body is an array of them.
 */
package tunein.unlock;

import com.google.gson.annotations.SerializedName;

public class UnlockDetail extends UnlockInfo {
    @SerializedName(value = "UnlockAction")
    private String mUnlockAction;

    @SerializedName(value = "UnlockActionGuideId")
    private String mUnlockActionGuideId;

    public String getUnlockAction() {
        return mUnlockAction;
    }

    public String getUnlockActionGuideId() {
        return mUnlockActionGuideId;
    }
}
