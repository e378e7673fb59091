/*
 * Pulls a fixed set of campaign parameters, or a source guide id, out of an install referrer
 * string and strips characters the server rejects. The results are added to a config request's
 * query, tested for presence, or rebuilt from JSON metadata. Parsing accepts either a full URL or
 * a bare query string. Any parse failure is reported and turned into an empty result.
 */
package tunein.analytics;

import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.net.UrlQuerySanitizer.ValueSanitizer;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ReferrerTracker {
    private static final String[] CONFIG_PARAMS = {
            "utm_campaign",
            "utm_source",
            "utm_medium",
            "utm_term",
            "utm_content"
    };
    private static final String[] SOURCE_GUIDE_ID_PARAMS = { "sourceGuideId"};
    /**
     * Characters removed from every parameter value; for example, "a<b>c" becomes "abc".
     */
    private static final Pattern SERVER_INVALID_CHARACTERS = Pattern.compile("[<>*%&:,?\\\\]");

    private static class ReferrerValueSanitizer implements ValueSanitizer {
        public String sanitize(String value) {
            // A null value becomes an empty string rather than null.
            if (value != null) {
                return SERVER_INVALID_CHARACTERS.matcher(value).replaceAll("");
            }
            return "";
        }
    }

    /**
     * Adds each campaign parameter found in the referrer to the builder; with an empty referrer or
     * no matches, the builder is left unchanged.
     */
    public static void appendReferrerParams(String referrer, Uri.Builder uriBuilder) {
        if (!TextUtils.isEmpty(referrer)) {
            Map<String, String> referrerParams = parseParamsForConfigCall(referrer);
            Set<Map.Entry<String, String>> params = referrerParams.entrySet();
            for (Map.Entry<String, String> pair : params) {
                uriBuilder.appendQueryParameter(pair.getKey(), pair.getValue());
            }
        }
    }

    public static boolean containsReferrerParams(String referrerParam) {
        return !TextUtils.isEmpty(referrerParam)
                && !parseParamsForConfigCall(referrerParam).entrySet().isEmpty();
    }

    /**
     * Takes only the five campaign keys from the JSON; optString yields "" for a missing key, so
     * absent or empty values are skipped, and the returned string holds just the query part.
     */
    public static String getReferrerParamsFromJSON(JSONObject metadataObj) {
        Uri.Builder referrerBuilder = new Uri.Builder();
        for (String key : CONFIG_PARAMS) {
            String value = metadataObj.optString(key);
            if (!TextUtils.isEmpty(value)) {
                referrerBuilder.appendQueryParameter(key, value);
            }
        }
        return referrerBuilder.toString();
    }

    /**
     * One sanitizer reads the referrer as a full URL and the other as a bare query string; the URL
     * reading wins when both find a key. For example, "utm_source=x&utm_term=y" has no '?', so the
     * bare-query fallback supplies both values. Keys with no value found are left out of the map.
     */
    private static Map<String, String> parseParams(String referrerParam, String[] configParams) {
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        UrlQuerySanitizer queryStringSanitizer = new UrlQuerySanitizer();
        ValueSanitizer valueSanitizer = new ReferrerValueSanitizer();
        for (String p : configParams) {
            sanitizer.registerParameter(p, valueSanitizer);
            queryStringSanitizer.registerParameter(p, valueSanitizer);
        }
        sanitizer.parseUrl(referrerParam);
        queryStringSanitizer.parseQuery(referrerParam);
        Map<String, String> keyValues = new HashMap<>();
        for (String s : configParams) {
            String param;
            param = sanitizer.getValue(s);
            // fall back to parsing the referrer as a bare query string
            if (param == null) {
                param = queryStringSanitizer.getValue(s);
            }

            if (param != null) {
                keyValues.put(s, param);
            }
        }
        return keyValues;
    }

    /**
     * Parses referrer url, looks for CONFIG_PARAMS and returns the values found
     * @return Map of keys and values to pass in config call to server
     */
    @NonNull
    public static Map<String, String> parseParamsForConfigCall(@NonNull String referrerParam) {
        return safeParseParams(referrerParam, CONFIG_PARAMS);
    }

    public static String parseSourceGuideId(@NonNull String referrerParam) {
        // Returns null when the referrer has no sourceGuideId or when parsing fails.
        return safeParseParams(referrerParam, SOURCE_GUIDE_ID_PARAMS).get(SOURCE_GUIDE_ID_PARAMS[0]);
    }

    /**
     * Any exception from parsing is passed to CrashReporter, and the caller then gets an empty
     * immutable map.
     */
    private static Map<String, String> safeParseParams(String referrerParam, String[] params) {
        try {
            return parseParams(referrerParam, params);
        } catch (Exception e) {
            CrashReporter.logExceptionOrThrowIfDebug("Failed to parse referrer: " + referrerParam, e);
        }
        return Collections.emptyMap();
    }

    private static String urlEncode(String value) {
        if  (TextUtils.isEmpty(value)) {
            return "";
        }

        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
