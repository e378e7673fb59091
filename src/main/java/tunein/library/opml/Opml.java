package tunein.library.opml;

import android.net.Uri;
import android.text.TextUtils;

import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.settings.OptionsSettings;

import utility.DeviceId;

/**
 * Builds the OPML API's URLs from the environment chosen in the settings, and adds the standard
 * query parameters (format, device serial, app version, location, mode) to any API URL.
 */
public class Opml {
    /**
     * Where the app config last came from. Stored by ordinal, so only append new values.
     */
    public enum ConfigState {
        NONE,
        REMOTE
    }

    /**
     * Logos at most this many pixels tall are shown as thumbnails, larger ones as squares.
     */
    private static final int THUMBNAIL_LOGO_SIZE = 75;
    private static final String STREAM_FORMATS = "mp3,aac,ogg,hls";

    private static String sOpmlUrl;
    private static String sLocation;
    private static String sMode;

    /**
     * Re-reads the OPML base URL of the chosen environment.
     */
    public static synchronized void initUrlsFromSettings() {
        sOpmlUrl = Globals.getOpmlUrlFromPreferenceKey();
    }

    public static synchronized String getOpmlUrl() {
        if (sOpmlUrl == null) {
            initUrlsFromSettings();
        }
        return sOpmlUrl;
    }

    public static void setLocation(String latLon) {
        sLocation = latLon;
    }

    public static String getMode() {
        return sMode;
    }

    public static void setMode(String mode) {
        sMode = mode;
    }

    /**
     * Adds to the URL each standard parameter it does not carry yet: render, serial and version
     * always, the stream formats when asked, and location and mode when asked and known.
     */
    public static String getCorrectUrlImpl(String url, boolean addFormats, boolean addLocation) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        appendIfMissing(uri, builder, "render", "json");
        appendIfMissing(uri, builder, "serial", new DeviceId(TuneIn.get()).get());
        appendIfMissing(uri, builder, "version", TuneIn.getAppVersionName());
        if (addFormats) {
            appendIfMissing(uri, builder, "formats", STREAM_FORMATS);
        }
        if (addLocation) {
            appendIfMissing(uri, builder, "latlon", sLocation);
            appendIfMissing(uri, builder, "mode", sMode);
        }
        return builder.toString();
    }

    private static void appendIfMissing(Uri uri, Uri.Builder builder, String key, String value) {
        if (TextUtils.isEmpty(value) || uri.getQueryParameter(key) != null) {
            return;
        }
        builder.appendQueryParameter(key, value);
    }

    /**
     * The URL of an OPML endpoint with the given query, as key and value pairs; null values are
     * left out.
     */
    private static String buildUrl(String endpoint, String... keysAndValues) {
        Uri.Builder builder = Uri.parse(getOpmlUrl()).buildUpon().appendPath(endpoint);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                builder.appendQueryParameter(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return getCorrectUrlImpl(builder.toString(), true, true);
    }

    public static String getBrowseRootUrl() {
        return buildUrl("Browse.ashx");
    }

    public static String getBrowseCategoryUrl(String categoryId) {
        return buildUrl("Browse.ashx", "c", categoryId);
    }

    public static String getBrowsePresetsUrl(boolean includeSongs) {
        return buildUrl("Browse.ashx", "c", "presets", "includeSongs", includeSongs ? "true" : null);
    }

    public static String getBrowseProgramUrl(String guideId) {
        return buildUrl("Browse.ashx", "id", guideId);
    }

    public static String getPlaylistRootUrl(String guideId) {
        return buildUrl("Browse.ashx", "c", "playlist", "id", guideId);
    }

    public static String getRecommendedUrl() {
        return buildUrl("Browse.ashx", "c", "recommended");
    }

    public static String getSearchUrl(String query, boolean audioOnly) {
        return buildUrl("Search.ashx", "query", query, "types", audioOnly ? "station,show" : null);
    }

    public static String getResultSearchUrl(String query) {
        return buildUrl("Search.ashx", "query", query);
    }

    public static String getAudioDetailUrl(String guideId) {
        return buildUrl("Describe.ashx", "id", guideId);
    }

    public static String getAudioOptionsUrl(String guideId) {
        return buildUrl("Options.ashx", "id", guideId);
    }

    public static String getTuneUrl(String guideId) {
        return buildUrl("Tune.ashx", "id", guideId);
    }

    public static String getCustomPresetUrl(String url, String name, int presetNumber) {
        return buildUrl("Preset.ashx", "c", "add", "url", url, "name", name, "presetNumber", String.valueOf(presetNumber));
    }

    /**
     * The app-config URL, with the source and campaign of an invite once stored; empty values are
     * left out.
     */
    public static String getOptionsUrl(boolean isFirstLaunch, String adId, String referrer, String source) {
        return buildUrl("Config.ashx",
                "c", "config",
                "firstLaunch", isFirstLaunch ? "true" : null,
                "adId", TextUtils.isEmpty(adId) ? null : adId,
                "referrer", TextUtils.isEmpty(referrer) ? null : referrer,
                "source", TextUtils.isEmpty(source) ? null : source,
                "utm_source", TextUtils.isEmpty(OptionsSettings.getSourceConfig()) ? null : OptionsSettings.getSourceConfig(),
                "utm_campaign", TextUtils.isEmpty(OptionsSettings.getContentConfig()) ? null : OptionsSettings.getContentConfig());
    }

    /**
     * The login form for a third-party account, joined to an account of the app when needed.
     */
    public static String getLoginAndAutoJoinToAccountViaThirdPartyLoginParams(String userId, String accessToken, String providerKey) {
        return new Uri.Builder()
                .appendQueryParameter("c", "login")
                .appendQueryParameter("provider", providerKey)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("token", accessToken)
                .appendQueryParameter("autoJoin", "true")
                .build().getEncodedQuery();
    }

    public static String getFaqUrl() {
        return Uri.parse(Globals.getTuneInUrlFromPreferenceKey()).buildUpon().appendPath("faq").toString();
    }

    public static int getThumbnailLogoSize() {
        return THUMBNAIL_LOGO_SIZE;
    }

    /**
     * Logo URLs name their size by the letter before the extension ("q" square, "t" thumbnail).
     */
    public static String convertToThumbnail(String logoUrl) {
        return convertLogoSize(logoUrl, 't');
    }

    public static String convertToSquare(String logoUrl) {
        return convertLogoSize(logoUrl, 'q');
    }

    private static String convertLogoSize(String logoUrl, char size) {
        if (TextUtils.isEmpty(logoUrl)) {
            return logoUrl;
        }
        int dot = logoUrl.lastIndexOf('.');
        if (dot < 1 || dot < logoUrl.lastIndexOf('/')) {
            return logoUrl;
        }
        char current = logoUrl.charAt(dot - 1);
        if (current != 'q' && current != 't') {
            return logoUrl;
        }
        return logoUrl.substring(0, dot - 1) + size + logoUrl.substring(dot);
    }
}
