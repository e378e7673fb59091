package tunein.offline.autodownload;

import com.google.gson.annotations.SerializedName;

class Item {
    /**
     * Offset that is added to the current time when the item is queued.
     */
    @SerializedName(value="Expiration")
    public long mExpiration;

    @SerializedName(value="ItemGuideId")
    public String mItemGuideId;

    @SerializedName(value="ParentGuideId")
    public String mParentGuideId;
}
