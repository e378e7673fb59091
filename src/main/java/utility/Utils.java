/*
 * Static helpers shared across the app: a pipe-delimited key=value configuration format
 * (composeConfiguration writes it and parseConfiguration reads it back), soft keyboard control,
 * dp-to-pixel conversion, date formatting, intents for opening URLs, searching and emailing, asset
 * reading and logo cache prefetching. The only shared mutable state is DATE_FORMAT, and formatDate
 * locks on it for each use. Most methods stand alone; launchUrl is reused by displayUrlContent,
 * and emptyIfNull by shareByEmail.
 */
package utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tunein.analytics.CrashReporter;
import tunein.base.network.util.VolleyImageLoader;
import tunein.intents.IntentFactory;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.ui.actvities.TuneInBaseActivity;
import tunein.utils.LogoUtil;

/**
 * Simple class with common, small repeat code.
 */
public class Utils {
    /**
     * Used only by shareByEmail's log call.
     */
    private static final String LOG_TAG = LogHelper.getTag(Utils.class);

    /**
     * Compact timestamp format; access is synchronized since SimpleDateFormat is not thread safe.
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Joins entries as key=value separated by "|", with keys trimmed and lowercased under
     * Locale.US and values trimmed; entries with a null or empty value are skipped. For example
     * {"Mode ":" on ", "x":""} gives "mode=on". A null map gives null, and an empty map gives "".
     * Pair order follows the map's iteration order.
     */
    public static String composeConfiguration(Map<String, String> settings) {
        if (settings != null) {
            String configuration = "";
            // Counts written pairs, not visited keys, so the separator goes only between pairs
            // that were written, even when the first keys are skipped.
            int index = 0;
            for (String key : settings.keySet()) {
                String value = settings.get(key);
                if (!TextUtils.isEmpty(value)) {
                    // The second written pair gets the "|" prefix, as in "a=1|b=2". Values are not
                    // escaped, so a value containing "|" or "=" will not come back intact through
                    // parseConfiguration.
                    configuration += (index > 0 ? "|" : "") + key.trim().toLowerCase(Locale.US) + "=" + value.trim();
                    index++;
                }
            }

            return configuration;
        }

        return null;
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; it does nothing when the
     * activity is null or nothing has focus.
     */
    public static void dismissKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = activity.getCurrentFocus();
        if (currentFocusView != null) {
            inputMethodManager.hideSoftInputFromWindow((currentFocusView.getWindowToken()), 0);
        }
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds half up for
     * non-negative input: 7 dp at density 1.5 gives 10.5 + 0.5 = 11 px.
     */
    public static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dp * scale + 0.5f); // Round value
    }

    // NULL-Safe string operation
    public static String emptyIfNull(String string) {
        String result = string;

        if (result == null) {
            result = "";
        }

        return result;
    }

    /**
     * Formats in the default time zone with the 14-digit yyyyMMddHHmmss pattern; the lock keeps
     * concurrent callers from corrupting the shared formatter.
     */
    public static String formatDate(Date date) {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(date);
        }
    }

    public static String getProvider() {
        return "ggl";
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it finds a TuneInBaseActivity,
     * and returns null when the chain ends at a context that is not a wrapper.
     */
    @Nullable
    public static TuneInBaseActivity getTuneInBaseActivityFromContext(Context context) {
        Context workingContext = context;
        if (workingContext instanceof TuneInBaseActivity) {
            return (TuneInBaseActivity) context;
        }

        while (workingContext instanceof ContextWrapper) {
            if (workingContext instanceof TuneInBaseActivity) {
                return (TuneInBaseActivity) workingContext;
            }
            workingContext = ((ContextWrapper) workingContext).getBaseContext();
        }

        return null;
    }

    /**
     * Keeps the text before the second dot, so "18.3.1" becomes "18.3". A string with one dot or
     * none is returned whole, and an empty one becomes "1.0".
     */
    public static String getVersion() {
        String version = "18.3.1";
        String result = version;

        if (TextUtils.isEmpty(version)) {
            result = "1.0";
        } else {
            int firstDotIndex = version.indexOf(".");
            if (firstDotIndex >= 0) {
                int secondDotIndex = version.indexOf(".", firstDotIndex + 1);
                if (secondDotIndex >= 0) {
                    result = version.substring(0, secondDotIndex);
                }
            }
        }

        return result;
    }

    /**
     * True when the instance's runtime class is clazz or a subtype of it.
     */
    public static boolean isAssignable(@NonNull Object instance, @NonNull Class clazz) {
        return clazz.isAssignableFrom(instance.getClass());
    }

    public static boolean isRoboUnitTest() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    /**
     * Opens the url with an ACTION_VIEW intent. Any exception, such as ActivityNotFoundException
     * when no app handles the url, is swallowed and reported as false.
     */
    public static boolean launchUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens a web page in the browser; a url without a scheme gets the given protocol. The callers
     * pass a requestCode of -1: the browser is started without waiting for a result.
     */
    public static void displayUrlContent(Activity activity, String protocol, String url, int requestCode) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        launchUrl(activity, url.contains("://") ? url : protocol + "://" + url);
    }

    public static void onSearchClick(Activity activity, String query) {
        onSearchClick(activity, query, false);
    }

    /**
     * Chooses the car-mode or regular search intent from IntentFactory; activity must not be null,
     * because startActivity is called on it.
     */
    public static void onSearchClick(Activity activity, String query, boolean isCarMode) {
        Intent i;

        IntentFactory intentFactory = new IntentFactory();
        if (isCarMode) {
            i = intentFactory.buildCarModeSearchIntent(activity, query);
        } else {
            i = intentFactory.buildSearchIntent(activity, query);
        }

        activity.startActivity(i);
    }

    /**
     * Reverses composeConfiguration by splitting on "|", escaped because split takes a regex, and
     * then each piece on "=". Pieces without exactly two parts are dropped, so "a=1|b|c=x=y" gives
     * {a=1}, and "a=" is dropped too because split discards trailing empty strings. For duplicate
     * keys the last one wins. Null or empty input gives null.
     */
    public static Map<String, String> parseConfiguration(String configuration) {
        if (configuration != null && configuration.length() > 0) {
            String[] settings = configuration.split("\\|");
            if (settings != null) {
                Map<String, String> settingsMap = new HashMap<String, String>();
                for (String setting : settings) {
                    String[] pairs = setting.split("=");
                    if (pairs != null && pairs.length == 2) {
                        settingsMap.put(pairs[0].trim().toLowerCase(Locale.US), pairs[1].trim());
                    }
                }

                return settingsMap;
            }
        }

        return null;
    }

    /**
     * True when head.status equals "200", ignoring case. An empty or null response gives false,
     * while malformed JSON or a missing head or status throws JSONException to the caller.
     */
    public static Boolean parseJSONResponse(String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            return false;
        }

        final JSONObject result = new JSONObject(response);
        return result.getJSONObject("head").getString("status").equalsIgnoreCase("200");
    }

    /**
     * Reads an asset line by line and appends "\n" after each line, so non-empty output always
     * ends with a newline and "\r\n" endings become "\n". On IOException it logs through
     * CrashReporter and returns "". The finally block closes the reader on both paths.
     */
    public static String readFile(Context context, String file) {
        final StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(file)));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                return sb.toString();
            } catch (IOException e) {
                CrashReporter.logExceptionOrThrowIfDebug("Unable to read the template json response for offline", e);
                return "";
            }
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    CrashReporter.logExceptionOrThrowIfDebug("Unable to close buffered reader", e);
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when AnimationUtils throws NullPointerException, so callers
     * must handle a null animation.
     */
    public static Animation safeLoadAnimation(Context context, int id) {
        try {
            return AnimationUtils.loadAnimation(context, id);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Prefetches the original logo and its resized variant into the offline image cache, skipping
     * each one that is already cached. The resized one is also skipped when LogoUtil returns the
     * same url.
     */
    public static void saveResizedLogoToCache(String url) {
        if (!TextUtils.isEmpty(url)) {
            VolleyImageLoader volleyImageLoader = VolleyImageLoader.getInstance();
            if (!volleyImageLoader.isImageInOfflineImageCache(url)) {
                VolleyImageLoader.getInstance().loadImageWithVolley(url,new VolleyImageLoader.EmptyBitmapLoadedAction(),
                        TuneIn.get(), true);
            }
            String logoUrl = LogoUtil.getResizedLogoUrl(url);
            if (!url.equals(logoUrl) && !volleyImageLoader.isImageInOfflineImageCache(logoUrl)) {
                VolleyImageLoader.getInstance().loadImageWithVolley(logoUrl,
                        new VolleyImageLoader.EmptyBitmapLoadedAction(), TuneIn.get(), true);
            }
        }
    }

    /**
     * The recipient array holds the address plus an empty string, and a null address becomes "".
     * With a null or empty chooserTitle the intent starts directly; otherwise it is wrapped in a
     * chooser. A missing mail client is logged, not thrown.
     */
    public static void shareByEmail(Context c, String subject, String content, String email, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emptyIfNull(email), ""});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // Replaces the text/html type set above, so the intent goes out as
        // application/octet-stream.
        intent.setType("application/octet-stream");
        try {
            if (TextUtils.isEmpty(chooserTitle))
                c.startActivity(intent);
            else
                c.startActivity(Intent.createChooser(intent, chooserTitle));
        }
        catch (ActivityNotFoundException e) {
            LogHelper.d(LOG_TAG, "SHARE EMAIL: email client not found");
        }
    }

    /**
     * Shows or hides the soft keyboard for the given view; a null view is ignored.
     */
    public static void showKeyboard(View view, boolean show) {
        if(view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!show) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Converts epoch milliseconds to {hour 0-23, minute} in the device's default time zone, so 90
     * minutes past a local midnight gives {1, 30}.
     */
    public static int[] utcToHourMinute(long utc) {
        int[] result = new int[2];

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utc);

        result[0] = calendar.get(Calendar.HOUR_OF_DAY);
        result[1] = calendar.get(Calendar.MINUTE);

        return result;
    }

    /**
     * Builds a new formatter on each call, so no lock is needed. It uses the default locale and
     * time zone and writes the full weekday name.
     */
    public static String utcToHumanReadableDate(long utc) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE MM/dd/yyyy HH:mm:ss");
        return sdf.format(new Date(utc));
    }
}
