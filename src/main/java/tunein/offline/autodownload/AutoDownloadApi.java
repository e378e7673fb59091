package tunein.offline.autodownload;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import tunein.base.network.parser.GsonResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.model.viewmodels.ViewModelUrlGenerator;
import tunein.network.request.BasicRequest;
import tunein.network.request.RequestTrackingCategory;
import tunein.settings.AutoDownloadSettings;

/**
 * Builds the request for the user's list of new episodes to download, and holds its models.
 */
public class AutoDownloadApi {
    private static final String KEY_NEXT_TOKEN = "nextToken";

    /**
     * Builds the request for the next page of the auto-download list: {FM base}/profiles/me/autoDownloads,
     * with the item token and, when given, the paging token.
     */
    public static BaseRequest<AutoDownloadResponse> buildAutoDownloadRequest(String nextToken) {
        HashMap<String, String> attributes = new HashMap<>();
        if (!TextUtils.isEmpty(nextToken)) {
            attributes.put(KEY_NEXT_TOKEN, nextToken);
        }
        ViewModelUrlGenerator urlGenerator = new ViewModelUrlGenerator("AutoDownload", null, AutoDownloadSettings.getAutoDownloadItemToken(), attributes);
        String url = urlGenerator.constructUrlFromDestinationInfo(false).toString();
        return new BasicRequest<>(url, RequestTrackingCategory.DOWNLOAD, new GsonResponseParser<>(AutoDownloadResponse.class));
    }

    static class AutoDownloadResponse {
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

    static class Item {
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
}
