package tunein.offline;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import tunein.base.network.parser.GsonResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.model.viewmodels.ContentAttribute;
import tunein.model.viewmodels.ViewModelUrlGenerator;
import tunein.model.viewmodels.action.DownloadAction;
import tunein.network.request.BasicRequest;
import tunein.network.request.RequestTrackingCategory;
import tunein.offline.autodownload.AutoDownloadQueueEntry;
import tunein.settings.AutoDownloadSettings;

/**
 * Loads download urls and other related information for ondemand items
 */
public class DownloadApi {
    private static final String LOG_TAG = DownloadApi.class.getSimpleName();

    //---------------------------------------------------------------------------------------------------------
    //	Public Methods
    //---------------------------------------------------------------------------------------------------------

    /**
     * Builds a request to download the audio for a given ondemand topic or item using a full url.
     * @param downloadUrl The url to use to pull the download data.
     * @return The request.
     */
    public static BaseRequest<DownloadResponse> buildDownloadRequest(String downloadUrl) {
        // All download requests end up here with the DOWNLOAD tracking category and a Gson parser
        // for DownloadResponse.
        return new BasicRequest<>(downloadUrl, RequestTrackingCategory.DOWNLOAD, new GsonResponseParser<>(DownloadResponse.class));
    }

    /**
     * Builds a request to download the audio for a given ondemand topic or item using the destination url information
     * @param requestType The request type for the url
     * @param guideId The guide id for the url
     * @param itemToken The item token for the url
     * @param attributes The attributes for the url
     * @return The request, or null if the request type or guide id is empty
     */
    public static BaseRequest<DownloadResponse> buildDownloadRequest(String requestType, String guideId, String itemToken, HashMap<String, String> attributes) {
        // Both the request type and the guide id are needed to build a destination url. The item
        // token and attributes may be empty or null.
        if (!TextUtils.isEmpty(requestType) && !TextUtils.isEmpty(guideId)) {
            ViewModelUrlGenerator urlGenerator = new ViewModelUrlGenerator(requestType, guideId, itemToken, attributes);
            return buildDownloadRequest(urlGenerator.constructUrlFromDestinationInfo(false).toString());
        }

        // Callers must handle null, because any overload that reaches this one can return it.
        return null;  
    }

    /**
     * Builds a request to download the audio for a given ondemand topic or item using the destination url information from a DownloadAction
     * @param downloadAction The action containing destination information or a destination url.
     * @return The request
     */
    public static BaseRequest<DownloadResponse> buildDownloadRequest(DownloadAction downloadAction) {
        // A full destination url takes precedence. Otherwise the url is built from the separate
        // destination fields, which may give null.
        if (!TextUtils.isEmpty(downloadAction.mDestinationUrl)) {
            return buildDownloadRequest(downloadAction.mDestinationUrl);
        } else {
            return buildDownloadRequest(downloadAction.mDestinationRequestType, downloadAction.mGuideId,
                    downloadAction.mItemToken, downloadAction.mDestinationInfoAttributes);
        }
    }
    
    /**
     * Builds a request to download the audio for a given ondemand topic or item from a queue entry
     * @param entry The queue entry to use for the download request
     * @return The request
     */
    public static BaseRequest<DownloadResponse> buildDownloadRequest(AutoDownloadQueueEntry entry) {
        // The request type is fixed, so this returns null only when the entry's topic id is empty.
        // The token comes from the auto-download settings, not from the entry.
        return buildDownloadRequest("Download", entry.getTopicId(), 
                AutoDownloadSettings.getAutoDownloadItemToken(), null);
    }

    /**
     * Checks if a response is the result of a download all request
     * @param response The response to check
     * @return True if the response was a 'download-all' result, false if not
     */
    public static boolean isDownloadAllResponse(DownloadResponse response) {
        // A null or empty children array means a single-item response.
        return response.mChildren != null && response.mChildren.length > 0;
    }

    //Models for the response
    public static class DownloadResponse{
        /**
         * Key names must match the server JSON exactly. Gson leaves unmatched object fields null
         * and numeric fields 0.
         */
        @SerializedName("Item")
        public Item mItem;

        @SerializedName("Stream")
        public Stream mStream;

        @SerializedName("Parent")
        public Parent mParent;
        
        /**
         * Present only for a download-all response. Each child then carries its own stream.
         */
        @SerializedName("Children")
        public Child[] mChildren;
    }
    
    /**
     * Stream data needed to fetch and decode one downloaded file.
     */
    public static class Stream {
        @SerializedName("Url")
        public String mUrl;

        /**
         * Stays 0 when the response omits it.
         */
        @SerializedName("EncryptionChunkSize")
        public int mEncryptionChunkSize;

        @SerializedName("DecryptionKey")
        public String mDecryptionKey;
    }
    
    /**
     * Metadata for the single requested item.
     */
    public static class Item{
        @SerializedName("GuideId")
        public String mGuideId;

        @SerializedName("EffectiveTier")
        public String mEffectiveTier;
        
        @SerializedName("SortKey")
        public String mSortKey;

        @SerializedName("Title")
        public String mTitle;

        @SerializedName("Description")
        public String mDescription;

        @SerializedName("Subtitle")
        public String mSubtitle;

        @SerializedName("ContentType")
        public String mContentType;

        @SerializedName("BannerUrl")
        public String mBannerUrl;

        @SerializedName("LogoUrl")
        public String mLogoUrl;

        @SerializedName("Attributes")
        public ContentAttribute[] mAttributes;
    }

    /**
     * One entry of a download-all response, with its own sort keys and stream.
     */
    public static class Child {
        @SerializedName("GuideId")
        public String mGuideId;

        @SerializedName("Title")
        public String mTitle;

        @SerializedName("PlaybackSortKey")
        public String mPlaybackSortKey;

        @SerializedName("Subtitle")
        public String mSubtitle;

        @SerializedName("ContentType")
        public String mContentType;

        @SerializedName("EffectiveTier")
        public String mEffectiveTier;

        @SerializedName("SortKey")
        public String mSortKey;

        @SerializedName("Stream")
        public Stream mStream;
    }
    
    /**
     * Metadata of the item's parent, shared by its children.
     */
    public static class Parent {
        @SerializedName("Title")
        public String mTitle;

        @SerializedName("Subtitle")
        public String mSubtitle;

        @SerializedName("BannerUrl")
        public String mBannerUrl;

        @SerializedName("LogoUrl")
        public String mLogoUrl;

        @SerializedName("GuideId")
        public String mGuideId;

        @SerializedName("Attributes")
        public ContentAttribute[] mAttributes;
    }
}
