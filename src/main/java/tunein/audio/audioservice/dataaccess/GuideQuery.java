/*
 * Fetches details and options for one guide id over the network and turns the JSON replies into
 * plain results for a ResultCallback. getGuideInfo and getGuideOptions each build a request whose
 * OpmlDetailParser turns the raw text into a JSONObject. They hand the request to
 * NetworkRequestExecutor, and the reply comes back through DetailsCallback or OptionsCallback.
 * Those callbacks read the "body" array and pass it either to parseDetails, which fills one
 * GuideDetails, or to parseOptions, which keeps folder items from the OPML catalog parser. A null
 * ResultCallback makes the reply be ignored.
 */
package tunein.audio.audioservice.dataaccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tunein.base.network.INetworkProvider;
import tunein.base.network.parser.NetworkResponseParserAdapter;
import tunein.base.network.parser.StringResponseParser;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.library.common.TuneIn;
import tunein.library.opml.GroupAdapter;
import tunein.library.opml.Opml;
import tunein.library.opml.OpmlCatalog;
import tunein.library.opml.OpmlItem;
import tunein.library.opml.OpmlItemFolder;
import tunein.log.LogHelper;
import tunein.network.NetworkRequestExecutor;
import tunein.network.request.BasicRequest;
import tunein.network.request.RequestTrackingCategory;
import tunein.player.TuneInGuideCategory;

public class GuideQuery {
    private static final String LOG_TAG = LogHelper.getTag(GuideQuery.class);

    /**
     * Reads every element of details into the same GuideDetails, so later elements overwrite the
     * fields they set. A JSONException in this loop throws away everything and returns null, and
     * DetailsCallback passes that null on to onResult. After this loop, the nowplaying array, when
     * present, can replace the show id.
     */
    private GuideDetails parseDetails(JSONArray details, JSONArray nowPlaying) {
        GuideDetails guideDetails = new GuideDetails();

        for (int i = 0; i < details.length(); i++) {
            try {
                JSONObject obj = details.getJSONObject(i);
                String elementType = obj.optString("element");
                // optString gives an empty string for a missing key, so elements with no "element"
                // value are skipped entirely.
                if (elementType.length() > 0) {
                    if (elementType.equals("topic")) { // Topic: show title as title, topic title as subtitle
                        guideDetails.setTitle(obj.optString("show_title"));
                        guideDetails.setSubtitle(obj.optString("title"));
                        guideDetails.setShowId(obj.optString("show_id"));
                    } else {
                        guideDetails.setTitle(obj.optString("name"));
                        guideDetails.setSubtitle(obj.optString("slogan"));
                    }

                    // optInt falls back to 0 when echoed_count is missing or not a number.
                    guideDetails.setEchoCount(obj.optInt("echoed_count"));
                    // The item's echo info, kept as its JSON for the audio metadata.
                    JSONObject echo = obj.optJSONObject("echo");
                    // The echo object is stored as its JSON text, or as null when the key is
                    // absent or not an object.
                    guideDetails.setEchoJson(echo != null ? echo.toString() : null);

                    String twitterId = obj.optString("twitter_id");

                    guideDetails.setTwitterId(twitterId);

                    // Donations
                    boolean isDonationEligible = obj.optBoolean("donation_eligible", false);

                    // The donation fields are left untouched unless donation_eligible is true.
                    if (isDonationEligible) {
                        // isNull is true both for a missing key and for a JSON null, so getString
                        // only runs when donation_url holds a value.
                        if (!obj.isNull("donation_url"))  {
                            String donationUrl = obj.getString("donation_url");

                            guideDetails.setDonationUrl(donationUrl);
                        }

                        if (!obj.isNull("donation_text"))  {
                            String donationText = obj.getString("donation_text");	

                            guideDetails.setDontationText(donationText);
                        }
                    }

                    // Info 
                    guideDetails.setDetailUrl(obj.optString("detail_url"));

                    guideDetails.setIsPreset(obj.optBoolean("is_preset", false));

                    // Information / flags for displaying advertising
                    guideDetails.setIsAdEligible(obj.optBoolean("ad_eligible", true));
                    // The ad and preroll flags default to true when their keys are missing, while
                    // the other flags read here default to false.
                    guideDetails.setIsPrerollEligible(obj.optBoolean("ad_preroll_eligible", true));

                    guideDetails.setImageUrl(obj.optString("logo"));

                    // Nielsen info
                    boolean isNielsenEligible = obj.optBoolean("nielsen_eligible", false);

                    // The Nielsen fields stay unset unless nielsen_eligible is true; when it is,
                    // missing ids become empty strings.
                    if (isNielsenEligible) {
                        guideDetails.setNielsenId(obj.optString("nielsen_asset_id"));
                        guideDetails.setNielsenProvider(obj.optString("nielsen_provider"));
                    }

                    // optBoolean without a default gives false when can_cast is missing.
                    guideDetails.setIsCastable(obj.optBoolean("can_cast"));
                    guideDetails.setGuideId(obj.optString("guide_id"));
                    guideDetails.setGenreId(obj.optString("genre_id"));
                    guideDetails.setFamilyContent(obj.optBoolean("is_family_content", false));
                    guideDetails.setMatureContent(obj.optBoolean("is_mature_content", false));
                    // content_classification is read as optional like the fields around it, so a
                    // missing key sets it to an empty string.
                    guideDetails.setContentClassification(obj.optString("content_classification"));
                    guideDetails.setIsEvent(obj.optBoolean("is_event", false));
                    guideDetails.setIsOnDemand(obj.optBoolean("is_ondemand", false));
                    // show_id is read for every element type, topics included, so each accepted
                    // element sets it; the nowplaying pass below may still replace it.
                    guideDetails.setShowId(obj.optString("show_id"));
                }
            } catch (JSONException ex) {
                LogHelper.e(LOG_TAG, "Error parsing guide info response", ex);
                return null;
            }
        }

        if (nowPlaying != null) {
            for (int i = 0; i < nowPlaying.length(); i++) {
                try {
                    JSONObject obj = nowPlaying.getJSONObject(i);
                    // An entry whose "key" is "show" replaces showId with its guide_id; if several
                    // entries match, the last one wins.
                    if (obj.optString("key").equals("show")) {
                        guideDetails.setShowId(obj.optString("guide_id"));
                    }
                } catch (JSONException ex) {
                    LogHelper.e(LOG_TAG, "Error parsing guide nowplaying response", ex);
                    // A malformed nowplaying entry stops the scan but, unlike the details loop,
                    // still returns the details parsed so far.
                    return guideDetails;
                }
            }
        }
        return guideDetails;
    }

    /**
     * Returns null for a null array, otherwise a new list that may be empty. Each parsed item is
     * cast to OpmlItem, so parseDirectory must only produce OpmlItem instances. Only folders whose
     * category is not Related are kept.
     */
    public static ArrayList<OpmlItem> parseOptions(JSONArray options){
        if(options != null){
           List<GroupAdapter.Item> items = new ArrayList<GroupAdapter.Item>();
           OpmlCatalog.parseDirectory(items, options, true, TuneInGuideCategory.Unknown);

           ArrayList<OpmlItem> result = new ArrayList<OpmlItem>();
           for (GroupAdapter.Item groupItem : items) {
               OpmlItem item = (OpmlItem) groupItem;
               if (item instanceof OpmlItemFolder && item.getOpmlType() != TuneInGuideCategory.Related) {
                   result.add(item);
               }
           }
           return result;
        }

        return null;
    }

    /**
     * Receives the outcome of one guide request. onResult can get null, either for a details reply
     * with malformed elements or for an options reply with no "body" array.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
        void onFailure();
    }
    
    /**
     * Returns at once after queuing the request; the callback runs only when
     * NetworkRequestExecutor delivers the reply to DetailsCallback.
     */
    public void getGuideInfo(String guideId, ResultCallback<GuideDetails> callback) {
        String url = Opml.getAudioDetailUrl(guideId);
        BasicRequest<JSONObject> request =
                new BasicRequest<JSONObject>(url, RequestTrackingCategory.TUNE_DESCRIBE,
                        new OpmlDetailParser());
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(request,
                new DetailsCallback(callback));
    }

    /**
     * Same flow as getGuideInfo, but with the options URL and tracking category, and the reply
     * goes to OptionsCallback.
     */
    public void getGuideOptions(String guideId, ResultCallback<List<OpmlItem>> callback) {
        String url = Opml.getAudioOptionsUrl(guideId);
        BasicRequest<JSONObject> request =
                new BasicRequest<JSONObject>(url, RequestTrackingCategory.NOW_PLAYING_OPTIONS,
                        new OpmlDetailParser());
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(request,
                new OptionsCallback(callback));
    }

    /* Parses the raw OPML response into its JSON root object */
    static class OpmlDetailParser extends NetworkResponseParserAdapter<JSONObject, String> {
        OpmlDetailParser() {
            super(new StringResponseParser());
        }

        /**
         * Returns null instead of throwing on malformed text; both callbacks then treat the null
         * root as a failure.
         */
        @Override
        protected JSONObject convert(String response) {
            try {
                return new JSONObject(response);
            } catch (JSONException ex) {
                LogHelper.e(LOG_TAG, "Error parsing guide response", ex);
                return null;
            }
        }
    }

    private class DetailsCallback implements INetworkProvider.INetworkProviderObserver<JSONObject> {
        private final ResultCallback<GuideDetails> callback;

        public DetailsCallback(ResultCallback<GuideDetails> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponseSuccess(Response<JSONObject> responseData) {
            JSONObject response = responseData.getResponseData();
            // The callback check comes before any parsing, so with a null callback the reply is
            // not parsed at all.
            if (callback == null) {
                return;
            }
            // A missing root or a missing "body" array is reported as onFailure. Anything else
            // goes to parseDetails, whose null result still arrives through onResult.
            JSONArray details = response != null ? response.optJSONArray("body") : null;
            if (details == null) {
                callback.onFailure();
                return;
            }
            callback.onResult(parseDetails(details, response.optJSONArray("nowplaying")));
        }

        @Override
        public void onResponseError(ErrorInfo error) {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    private class OptionsCallback implements INetworkProvider.INetworkProviderObserver<JSONObject> {
        private final ResultCallback<List<OpmlItem>> callback;

        public OptionsCallback(ResultCallback<List<OpmlItem>> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponseSuccess(Response<JSONObject> responseData) {
            JSONObject response = responseData.getResponseData();
            if (callback == null) {
                return;
            }
            // Only a missing root fails here. A root without a "body" array makes parseOptions
            // return null, and that null is passed to onResult.
            if (response == null) {
                callback.onFailure();
                return;
            }
            List<OpmlItem> list = parseOptions(response.optJSONArray("body"));
            callback.onResult(list);
        }

        @Override
        public void onResponseError(ErrorInfo error) {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Holder filled by parseDetails. Fields that are never set keep the Java defaults of null,
     * false or 0. Fields read with optString become empty strings when their key is absent.
     */
    public static class GuideDetails {
        String guideId;
        String title;
        String subtitle;
        String detailUrl;
        String twitterId;
        String donationUrl;
        String donationText;
        boolean isPreset;
        int echoCount;
        String echoJson;
        boolean isAdEligible;
        boolean isPrerollEligible;
        String nielsenId;
        String nielsenProvider;
        String imageUrl;
        boolean isCastable;
        boolean isOnDemand;
        boolean isFamilyContent;
        boolean isMatureContent;
        String contentClassification;
        String genreId;
        boolean isEvent;
        String showId;
        String showTitle;

        public boolean isOnDemand() {
            return this.isOnDemand;
        }

        public void setIsOnDemand(boolean isOnDemand) {
            this.isOnDemand = isOnDemand;
        }

        public boolean isCastable() {
            return this.isCastable;
        }

        public void setIsCastable(boolean isCastable) {
            this.isCastable = isCastable;
        }

        public void setGuideId(String guideId) {
            this.guideId = guideId;
        }

        public String getGuideId() {
            return this.guideId;
        }
        
        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return this.subtitle;
        }

        public void setTwitterId(String twitterId)  {
            this.twitterId = twitterId;
        }

        public String getTwitterId() {
            return this.twitterId;
        }

        public void setEchoCount(int echoCount) {
            this.echoCount = echoCount;
        }

        public int getEchoCount() {
            return this.echoCount;
        }

        public void setEchoJson(String echoJson) {
            this.echoJson = echoJson;
        }

        public String getEchoJson() {
            return this.echoJson;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public void setDonationUrl(String url) {
            this.donationUrl = url;
        }

        public String getDonationUrl() {
            return this.donationUrl;
        }

        /**
         * Stores into donationText, the field that getDonationText returns.
         */
        public void setDontationText(String text) {
            this.donationText = text;
        }

        public String getDonationText() {
            return this.donationText;
        }

        public void setIsPreset(boolean isPreset) {
            this.isPreset = isPreset;
        }

        public boolean getIsPreset() {
            return this.isPreset;
        }

        public void setIsAdEligible(boolean isAdEligible) {
            this.isAdEligible = isAdEligible;
        }

        public boolean getIsAdEligible() {
            return this.isAdEligible;
        }

        public void setIsPrerollEligible(boolean isPrerollEligible) {
            this.isPrerollEligible = isPrerollEligible;
        }

        public boolean getIsPrerollEligible() {
            return this.isPrerollEligible;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return this.imageUrl;
        }
       
        public void setNielsenId(String id) {
            this.nielsenId = id;
        }

        public String getNielsenId() {
            return this.nielsenId;
        }

        public void setNielsenProvider(String provider) {
            this.nielsenProvider = provider;
        }

        public String getNielsenProvider() {
            return this.nielsenProvider;
        }

        public String getContentClassification() {
            return contentClassification;
        }

        public void setContentClassification(String contentClassification) {
            this.contentClassification = contentClassification;
        }

        public boolean isFamilyContent() {
            return isFamilyContent;
        }

        public void setFamilyContent(boolean isFamilyContent) {
            this.isFamilyContent = isFamilyContent;
        }

        public boolean isMatureContent() {
            return isMatureContent;
        }

        public void setMatureContent(boolean isMatureContent) {
            this.isMatureContent = isMatureContent;
        }

        public String getGenreId() {
            return genreId;
        }

        public void setGenreId(String genreId) {
            this.genreId = genreId;
        }

        public boolean isEvent() {
            return isEvent;
        }

        public void setIsEvent(boolean isEvent) {
            this.isEvent = isEvent;
        }

        public String getShowId() {
            return showId;
        }

        public void setShowId(String showId) {
            this.showId = showId;
        }

        public String getShowTitle() {
            return showTitle;
        }

        public void setShowTitle(String showTitle) {
            this.showTitle = showTitle;
        }
    }
}
