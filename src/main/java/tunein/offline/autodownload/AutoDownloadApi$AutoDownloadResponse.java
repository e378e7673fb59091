package tunein.offline.autodownload;

import com.google.gson.annotations.SerializedName;

class AutoDownloadResponse {
    /**
     * Gson fills these fields by the capitalized JSON keys in the SerializedName annotations.
     */
    @SerializedName(value="Items")
    public AutoDownloadApi.Item[] mItems;

    @SerializedName(value="NextToken")
    public String mNextToken;

    /**
     * AutoDownloadManager passes this value on as the number of seconds until the next check.
     */
    @SerializedName(value="Ttl")
    public long mTtl;
}
