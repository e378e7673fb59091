/*
 * Supplies the parameters for ad requests. Subclasses provide app-specific values such as IDs,
 * tokens and flags, while the final methods read device state from system services through the
 * stored context. The version and user-agent strings are built once in the constructor. Program,
 * station, topic and upload IDs come from the primary and secondary guide IDs, filtered by a
 * one-letter prefix, and the listing ID takes the first non-empty one of station, topic and
 * upload.
 */
package com.beltadex.tuneinadsdkv2;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.List;
import java.util.Locale;

public abstract class AdParamProvider {

    /**
     * Every system-service and resource lookup in this class goes through this context.
     */
    protected Context mApplicationContext;

    private final String mUserAgent;
    private final String mVersion;

    public AdParamProvider(Context applicationContext) {
        mApplicationContext = applicationContext;
        // The version must be built first, because buildUserAgentString reads it through
        // getVersion; in the reverse order the user agent would contain "null".
        mVersion = buildVersionString();
        mUserAgent = buildUserAgentString();
    }

    public abstract String getAbTests();

    public abstract String getAdId();

    public abstract String getClassification();

    public final String getConnectionType() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo =
                connectivityManager.getActiveNetworkInfo();

        // No active network, or one that is not connected, reports "none", and so does any type
        // other than Wi-Fi or mobile.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "none";
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return getCellularConnectionString();
        }

        return "none";
    }

    public final String getDevice() {
        // The TV check comes first, so a TV whose screen counts as large still reports "tv" and
        // not "tablet".
        if (isTvDevice()) {
            return "tv";
        }

        // screenLayout packs several flags together, and the mask keeps only the size bits for the
        // comparison below.
        int screenSize =
                mApplicationContext
                        .getResources()
                        .getConfiguration()
                        .screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE: // fall through
            case 4:     // Configuration.SCREENLAYOUT_SIZE_XLARGE
                return "tablet";
            default:
                return "phone";
        }
    }

    public abstract String getGenreId();

    public final String getLanguage() {
        // Uses Locale.toString, for example "en_US" for US English.
        return Locale.getDefault().toString();
    }

    public final String getLatLon() {
        Location location = getLocation();
        return location != null
                ? String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude())
                : "";
    }

    public final String getListingId() {
        String result;

        // Precedence is station, then topic, then upload, and each is looked up in the primary
        // guide ID before the secondary one.
        if (!TextUtils.isEmpty(result = getStationId())) {
            return result;
        } else if (!TextUtils.isEmpty(result = getTopicId())) {
            return result;
        } else if (!TextUtils.isEmpty(result = getUploadId())) {
            return result;
        } else {
            return null;
        }
    }

    public String getLocale() {
        return getLanguage();
    }

    public final Location getLocation() {
        Location result = null;
        LocationManager locationManager =
                (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);

        try {
            // Returns only the network provider's last cached fix and never requests a new one, so
            // the result may be null even when permission is granted.
            result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // No location permission; return null.
        }

        return result;
    }

    public List<String> getLotameAudiences() {
        return null;
    }

    public abstract String getOAuthToken();

    public final String getOrientation() {
        int orientation =
                mApplicationContext.getResources().getConfiguration().orientation;

        switch (orientation) {
            case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
                return "landscape";

            case android.content.res.Configuration.ORIENTATION_PORTRAIT:
                return "portrait";

            default:
                return "undefined";
        }
    }

    public abstract String getPartnerId();

    public abstract String getPersona();

    public abstract String getPrimaryGuideId();

    public String getPrimaryGuideIdOverride() {
        return null;
    }

    public final String getProgramId() {
        return getGuideIdStartingWithPrefix("p");
    }

    public abstract String getProvider();

    public String getReportBaseURL() {
        return null;
    }

    public final String getResolution() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager =
                (WindowManager) mApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        // Fills the metrics from the default display, giving "width,height" in pixels, for example
        // "1080,1920".
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels + "," + displayMetrics.heightPixels;
    }

    public abstract String getSecondaryGuideId();

    public abstract String getSerial();

    public final String getStationId() {
        return getGuideIdStartingWithPrefix("s");
    }

    public final String getStationIdOverride() {
        String result = getPrimaryGuideIdOverride();
        // The override counts as a station ID only when it is non-empty and starts with "s";
        // otherwise null.
        return TextUtils.isEmpty(result) || !result.startsWith("s")
                ? null
                : result;
    }

    public final String getTopicId() {
        return getGuideIdStartingWithPrefix("t");
    }

    public abstract int getUnlockCampaignId();

    public final String getUploadId() {
        return getGuideIdStartingWithPrefix("i");
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public abstract String getUsername();

    public final String getVersion() {
        return mVersion;
    }

    public abstract boolean isEvent();

    public abstract boolean isFamily();

    public abstract boolean isMature();

    public abstract boolean isNewUser();

    public abstract boolean isOnDemand();

    public abstract boolean isUnlockEnabled();

    public abstract boolean isUnlocked();

    public abstract int nflUnlocks();

    public void setPrimaryGuideIdOverride(String guideId) {
    }

    /**
     * For example, app name "Radio", version "2.3" and SDK level 30 give "Radio-2.3(Android-30)".
     */
    private String buildUserAgentString() {
        return mApplicationContext.getResources().getString(R.string.app_name) +
                "-" +
                getVersion() +
                "(Android-" +
                Build.VERSION.SDK_INT +
                ")";
    }

    /**
     * Builds the version string.
     *
     * @return The major/minor version segments, as a string.
     */
    private String buildVersionString() {
        // Keeps at most the first two dot-separated segments: "2.3.1" becomes "2.3", while "2.3"
        // and "2" come back unchanged, and a missing name or package gives "1.0".
        try {
            PackageInfo packageInfo = mApplicationContext.getPackageManager().getPackageInfo(mApplicationContext.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "1.0";
            }

            int majorTerminatorIndex = versionName.indexOf(".");
            if (majorTerminatorIndex < 0) {
                return versionName;
            }

            int minorTerminatorIndex = versionName.indexOf(".", majorTerminatorIndex + 1);
            if (minorTerminatorIndex < 0) {
                return versionName;
            }

            return versionName.substring(0, minorTerminatorIndex);
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

    private String getCellularConnectionString() {
        TelephonyManager telephonyManager =
                (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Builds "name|type|MCC|MNC", for example "Carrier|LTE|310|260", or
        // "name|type|unknown|unknown" when no operator code is available.
        StringBuilder connectionString = new StringBuilder();

        // Carrier (name).
        connectionString.append(telephonyManager.getNetworkOperatorName());
        connectionString.append("|");

        // Carrier (network type).
        connectionString.append(getCellularNetworkType(telephonyManager.getNetworkType()));
        connectionString.append("|");

        // Carrier (network operator; MCC code, followed by MNC code)
        String networkOperator = telephonyManager.getNetworkOperator();
        // The operator code is split after its first three digits, so "310260" gives MCC "310" and
        // MNC "260".
        if (!TextUtils.isEmpty(networkOperator)) {
            // Append the MCC code.
            connectionString.append(networkOperator.substring(0, 3));
            connectionString.append("|");

            // Append the MNC code.
            connectionString.append(networkOperator.substring(3));
        } else {
            // We have no operator-related info; note that in the string.
            connectionString.append("unknown|unknown");
        }

        return connectionString.toString();
    }

    /**
     * Turns a TelephonyManager network-type constant into a text label, and any type not listed
     * gives "unknown".
     */
    private String getCellularNetworkType(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "CDMA1x";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "WCDMA";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "HRPD";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "CDMAEVDORev0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "CDMAEVDORevA";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "CDMAEVDORevB";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSUPAP";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "IDEN";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            default:
                return "unknown";
        }
    }

    /**
     * The primary ID wins over the secondary. For example, with primary "s123" and secondary
     * "t45", prefix "s" gives "s123", prefix "t" gives "t45", and prefix "p" gives null.
     */
    private String getGuideIdStartingWithPrefix(String prefix) {
        String result = getPrimaryGuideId();
        String secondary = getSecondaryGuideId();
        return !TextUtils.isEmpty(result) && result.startsWith(prefix)
                ? result
                : (!TextUtils.isEmpty(secondary) && secondary.startsWith(prefix)
                ? secondary
                : null);
    }

    private boolean isTvDevice() {
        UiModeManager uiModeManager =
                (UiModeManager) mApplicationContext.getSystemService(Context.UI_MODE_SERVICE);
        // A device counts as a TV when the current UI mode type is television, whatever its screen
        // size.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
