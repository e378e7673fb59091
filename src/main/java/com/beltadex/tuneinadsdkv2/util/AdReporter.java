/*
 * Builds and posts ad reporting requests. report turns an ad's info and the host's parameter
 * provider into a reports URL carrying short query parameters. reportEvent posts a
 * category|action|label event as a form field to a separate event endpoint. Both add device and
 * account fields through appendFmParameters and pass the URL, headers and optional form to
 * NetworkUtil.postAsync. DEBUG switches both endpoints to staging, and DEBUG_REPORTING lets
 * debug-category events through.
 */
package com.beltadex.tuneinadsdkv2.util;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.beltadex.tuneinadsdkv2.AdContext;
import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;

import java.util.UUID;

public class AdReporter {
    /**
     * Static, mutable and read on every call, so changing it redirects later reports to staging
     * unless the provider supplies its own report base URL.
     */
    public static boolean DEBUG = false;
    /**
     * When false, reportEvent drops any event whose category is exactly "debug".
     */
    public static boolean DEBUG_REPORTING = false;

    /**
     * Returns null for a negative length and the string unchanged if it fits. Otherwise it returns
     * the first length characters plus "...", so ("abcdef", 3) gives "abc..." and the result can
     * be three characters longer than length.
     */
    public static String abbreviateString(@NonNull String string, int length) {
        String result = string;
        if (length < 0) {
            result = null;
        } else if (result.length() > length) {
            result = result.substring(0, length) + "...";
        }
        return result;
    }

    /**
     * A null provider adds nothing, which lets reportEvent run without one.
     */
    private static void appendFmParameters(Uri.Builder builder, AdParamProvider adParamProvider) {
        if (adParamProvider == null) {
            return;
        }
        // The username is only sent when no OAuth token is available
        if (TextUtils.isEmpty(adParamProvider.getOAuthToken()) && !TextUtils.isEmpty(adParamProvider.getUsername())) {
            builder.appendQueryParameter("username", adParamProvider.getUsername());
        }
        builder.appendQueryParameter("partnerId", adParamProvider.getPartnerId());
        builder.appendQueryParameter("serial", adParamProvider.getSerial());
        builder.appendQueryParameter("provider", adParamProvider.getProvider());
        builder.appendQueryParameter("version", adParamProvider.getVersion());
        builder.appendQueryParameter("con", adParamProvider.getConnectionType());
        builder.appendQueryParameter("device", adParamProvider.getDevice());
        builder.appendQueryParameter("orientation", adParamProvider.getOrientation());
        builder.appendQueryParameter("resolution", adParamProvider.getResolution());
        builder.appendQueryParameter("latlon", adParamProvider.getLatLon());
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    private static Uri.Builder getReportEventUriBuilder() {
        return Uri.parse(getReportEventUrl()).buildUpon();
    }

    private static String getReportEventUrl() {
        if (DEBUG) {
            return "https://stage-opml.example/Report.ashx";
        }
        return "https://opml.example/Report.ashx";
    }

    private static Uri.Builder getReportUriBuilder(AdParamProvider context) {
        return Uri.parse(getReportUrl(context)).buildUpon();
    }

    private static String getReportUrl(AdParamProvider adParamProvider) {
        if (!TextUtils.isEmpty(adParamProvider.getReportBaseURL())) {
            return String.format("%s/reports/a/", new Object[]{adParamProvider.getReportBaseURL()});
        } else if (DEBUG) {
            return "https://stage-opml.example/reports/a/";
        } else {
            return "https://reports.example/reports/a/";
        }
    }

    /**
     * Delegates to the full overload, whose null checks on ad info and provider cover this path
     * too. adContext itself must be non-null.
     */
    public static void report(@NonNull AdContext adContext, String eventType, String subType, String message) {
        report(adContext.getAdInfo(), adContext.getAdParamProvider(), adContext.getUUID(), eventType, subType, adContext.getElapsedTimeMillis(), message);
    }

    /**
     * Each failed check logs and returns without posting. The event type becomes the last path
     * segment, and the other data becomes single-letter query parameters.
     */
    public static void report(IAdInfo iAdInfo, AdParamProvider adParamProvider, String uuid, String eventType, String subType, long elapsedTimeMillis, String message) {
        if (iAdInfo == null) {
            LogHelper.e("tuneinadsdkv2","AdReporter: adContext.getAdInfo() returns null!");
            return;
        }
        if (adParamProvider == null) {
            LogHelper.e("tuneinadsdkv2","AdReporter: adContext.getAdParamProvider() returns null!");
            return;
        }
        String adUnitParam = null;
        Uri.Builder reportUriBuilder = getReportUriBuilder(adParamProvider);
        reportUriBuilder.appendPath(eventType);
        reportUriBuilder.appendQueryParameter("R", uuid);
        reportUriBuilder.appendQueryParameter("N", iAdInfo.getAdProvider());
        reportUriBuilder.appendQueryParameter("F", iAdInfo.getFormat());
        // Falls back to a name built from the format, so format "audio" gives L=slot_audio.
        if (TextUtils.isEmpty(iAdInfo.getSlot())) {
            reportUriBuilder.appendQueryParameter("L", "slot_" + iAdInfo.getFormat());
        } else {
            reportUriBuilder.appendQueryParameter("L", iAdInfo.getSlot());
        }
        // When host and zone id are both set, they take precedence over the ad unit id and are
        // joined as "host,zone".
        if (!TextUtils.isEmpty(iAdInfo.getHost()) && !TextUtils.isEmpty(iAdInfo.getZoneId())) {
            adUnitParam = iAdInfo.getHost() + "," + iAdInfo.getZoneId();
        } else if (!TextUtils.isEmpty(iAdInfo.getAdUnitId())) {
            adUnitParam = iAdInfo.getAdUnitId();
        }
        // No report is sent for an ad with neither host and zone nor ad unit id.
        if (TextUtils.isEmpty(adUnitParam)) {
            LogHelper.e("tuneinadsdkv2","AdReporter: no host/zoneId or adUnitId, bailing");
            return;
        }
        reportUriBuilder.appendQueryParameter("U", adUnitParam);
        // A campaign id of zero or below is treated as absent and omitted.
        if (iAdInfo.getCampaignId() > 0) {
            reportUriBuilder.appendQueryParameter("C", String.valueOf(iAdInfo.getCampaignId()));
        }
        if (!TextUtils.isEmpty(subType)) {
            reportUriBuilder.appendQueryParameter("S", subType);
        }
        if (!TextUtils.isEmpty(adParamProvider.getPrimaryGuideId()) && !TextUtils.isEmpty(adParamProvider.getSecondaryGuideId())) {
            reportUriBuilder.appendQueryParameter("I", adParamProvider.getPrimaryGuideId() + "," + adParamProvider.getSecondaryGuideId());
        } else if (!TextUtils.isEmpty(adParamProvider.getPrimaryGuideId())) {
            reportUriBuilder.appendQueryParameter("I", adParamProvider.getPrimaryGuideId());
        } else if (!TextUtils.isEmpty(adParamProvider.getSecondaryGuideId())) {
            reportUriBuilder.appendQueryParameter("I", adParamProvider.getSecondaryGuideId());
        }
        if (adParamProvider.isUnlocked()) {
            reportUriBuilder.appendQueryParameter("UC", String.valueOf(adParamProvider.getUnlockCampaignId()));
        }
        // Elapsed time is sent only for event types "i" and "f"; other types ignore
        // elapsedTimeMillis.
        if ("i".equals(eventType) || "f".equals(eventType)) {
            reportUriBuilder.appendQueryParameter("T", String.valueOf(elapsedTimeMillis));
        }
        if (!TextUtils.isEmpty(message)) {
            // Caps the message at 1000 characters plus "...".
            reportUriBuilder.appendQueryParameter("M", abbreviateString(message, 1000));
        }
        appendFmParameters(reportUriBuilder, adParamProvider);
        // Always created here, though it stays empty when neither token nor locale is set.
        Bundle headers = new Bundle();
        if (!TextUtils.isEmpty(adParamProvider.getOAuthToken())) {
            headers.putString("Authorization", "Bearer " + adParamProvider.getOAuthToken());
        }
        if (!TextUtils.isEmpty(adParamProvider.getLocale())) {
            headers.putString("Accept-Language", adParamProvider.getLocale());
        }
        // Unlike reportEvent, no form bundle is passed, so all data travels in the query string.
        NetworkUtil.postAsync(reportUriBuilder.toString(), headers, null, adParamProvider.getUserAgent());
    }

    public static void reportEvent(AdParamProvider adParamProvider, EventReport eventReport) {
        // Every non-debug event is sent; debug-category events are sent only while DEBUG_REPORTING
        // is on.
        if (!"debug".equals(eventReport.getCategory()) || DEBUG_REPORTING) {
            Uri.Builder reportEventUriBuilder = getReportEventUriBuilder();
            reportEventUriBuilder.appendQueryParameter("c", "eventlist");
            appendFmParameters(reportEventUriBuilder, adParamProvider);
            Bundle form = new Bundle();
            // The event goes in the form bundle (the third argument) as "category|action|label".
            form.putString("event", eventReport.toString());
            Bundle headers = null;
            // Headers stay null when there is no provider or no token, and the user agent is null
            // for a null provider.
            if (adParamProvider != null && !TextUtils.isEmpty(adParamProvider.getOAuthToken())) {
                headers = new Bundle();
                headers.putString("Authorization", "Bearer " + adParamProvider.getOAuthToken());
            }
            NetworkUtil.postAsync(reportEventUriBuilder.toString(), headers, form, adParamProvider != null ? adParamProvider.getUserAgent() : null);
        }
    }
}
