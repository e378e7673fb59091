/*
 * Static helpers that classify the device and its surroundings: form factor from the
 * configuration's screen-size bucket, orientation, small screens from pixel metrics, emulator
 * product names, car UI mode, screen power state, and whether any activity answers
 * speech-recognition, VIEW or market-search intents. The shared state is a cached screen width and
 * height and a reflected screen-on method that is looked up once and then reused. getDeviceString,
 * isPhone and isTablet all go through getThemedDeviceType, so changing its size rule changes all
 * three.
 */
package tunein.library.common;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import tunein.leanback.LeanbackUtils;
import tunein.library.R;
import tunein.log.LogHelper;

public class DeviceManager {

    private static final String LOG_TAG = LogHelper.getTag(DeviceManager.class);

    /**
     * Cached default-display size in pixels. It stays 0 until checkDisplay or a setter writes it,
     * and the getters return it as stored.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static final String LANDSCAPE_MODE = "LANDSCAPE";
    public static final String PORTRAIT_MODE = "PORTRAIT";
    public static final String TV_DEVICE = "TV";
    public static final String TABLET_DEVICE = "TABLET";
    public static final String PHONE_DEVICE = "PHONE";

    /**
     * Reflected no-argument isScreenOn of the power service. It is set back to null after any
     * failed invocation, so later calls fall back to true without retrying.
     */
    static private Method isScreenOn = null;
    /**
     * Set after the first lookup whether or not the method was found, so a missing method is
     * searched for only once.
     */
    static private boolean triedIsScreenOn = false;
    static private final Class<?>[] isScreenOnSignature = new Class[0];

    /**
     * Reads the default display's current pixel size into the cache; with a null context the
     * earlier values stay as they were.
     */
    public static void checkDisplay(Context context) {
        if (context == null)
            return;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        setScreenParams(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * False for a null context or when the voice search flag is off. Otherwise true only if at
     * least one activity resolves the speech-recognition intent.
     */
    public static boolean checkVoiceSearchAvailable(Context context) {
        if (context == null) {
            return false;
        }

        if (!Globals.isVoiceSearch()) {
            return false;
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        return activities.size() != 0;
    }

    /**
     * The TV check runs first, so a TV with a large screen bucket reports TV rather than TABLET.
     */
    public static String getDeviceString(Context context) {
        if (LeanbackUtils.isTvDevice(context)) {
            return TV_DEVICE;
        }
        if (getThemedDeviceType(context) == 1) {
            return TABLET_DEVICE;
        }
        return PHONE_DEVICE;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * This and the landscape check can both be false, for example when the orientation is
     * undefined.
     */
    public static boolean isScreenInPortraitMode(Context context) {
    	return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isScreenInLandscapeMode(Context context) {
    	return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    

    /**
     * Small means the longest side is at most 320 px, or the device is in portrait and the
     * shortest side is under 300 px. For example, 480x800 in portrait gives max 800 > 320 and min
     * 480 >= 300, so false, while 240x320 gives max 320, which is not > 320, so true. The metrics
     * are read fresh here, not taken from the cache.
     */
    public static boolean isSmallDevice(Context context) {
        boolean isScreenInPortraitMode = isScreenInPortraitMode(context);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        if(Math.max(metrics.widthPixels, metrics.heightPixels) > 320 &&
        		(!isScreenInPortraitMode || (Math.min(metrics.widthPixels, metrics.heightPixels) >= 300))) {
        	return false;
        }
        else {
        	return true;
        }
    }

    public static void setScreenHeight(int newScreenHeight) {
        screenHeight = newScreenHeight;
    }

    /**
     * Writes only the cache: width first, then height.
     */
    public static void setScreenParams(int w, int h) {
        setScreenWidth(w);
        setScreenHeight(h);
    }

    public static void setScreenWidth(int newScreenWidth) {
        screenWidth = newScreenWidth;
    }

    /**
     * This and isTablet are exact complements, because getThemedDeviceType returns only 0 or 1.
     */
    public static boolean isPhone(Context context) {
        return getThemedDeviceType(context) == 0;
    }

    public static boolean isTablet(Context context) {
        return getThemedDeviceType(context) == 1;
    }

    // Returns 1 for large and extra large screens, 0 otherwise
    public static int getThemedDeviceType(Context context) {
        // Keeps only the size bits of screenLayout, so small, normal and undefined sizes all yield
        // 0.
        Configuration configuration = context.getResources().getConfiguration();
        int screenLayoutSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        boolean isTablet = screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        return isTablet ? 1 : 0;
    }

    /**
     * Only activities that declare the default category count under MATCH_DEFAULT_ONLY, so true
     * means a plain startActivity with this url would find a handler.
     */
    public static boolean isIntentAvailable(Context context, String url) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Compares Build.PRODUCT with three fixed names; any other product returns false.
     */
    public static boolean isAndroidEmulator() {
        return "google_sdk".equals(Build.PRODUCT) ||
                "sdk".equals(Build.PRODUCT) ||
                "sdk_x86".equals(Build.PRODUCT);
    }
    
    /**
     * True only when the UI mode manager reports the car mode type. Every other type, desk and
     * television included, gives false, and each outcome is logged.
     */
    public static boolean isAndroidAutoUiMode(Context context) {
        boolean androidAuto = false;
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        int currentModeType = uiModeManager.getCurrentModeType();
        switch (currentModeType) {
            case Configuration.UI_MODE_TYPE_CAR:
                LogHelper.d(LOG_TAG, "Running in android auto mode");
                androidAuto = true;
                break;
            default:
                LogHelper.d(LOG_TAG, "Running on a non-android auto mode");
                break;
        }
        return androidAuto;
    }

    // Genymotion can be detected by vbox86p
    public static boolean isGenyMotion() {
        return "vbox86p".equals(Build.PRODUCT);
    }
    
    /**
     * True if either product-name check matches.
     */
    public static boolean isEmulator() {
        return isAndroidEmulator() || isGenyMotion();
    }

    /**
     * Delegates entirely to the market-app check.
     */
    public static boolean isGoogleGCMEnabled(Context context) {
        return isAndroidMarketInstalled(context);
    }
    
    /**
     * Resolves activities for a market search URI and returns true at the first one whose package
     * name starts with the prefix held in a string resource. An exception thrown during the query
     * or the lookup yields false.
     */
    public static boolean isAndroidMarketInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=test"));
        try {
            for (ResolveInfo row : context.getPackageManager().queryIntentActivities(intent, 0)) {
                if (row.activityInfo.packageName.startsWith(context.getString(R.string.c2dm_androidmarketpackage))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    
    /**
     * Defaults to true for a null context or when the reflected method is unavailable.
     */
    public static boolean isScreenOn(Context context) {
    	boolean isScreenOn = true;
    	
    	if (context != null) {
    		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    		if (!triedIsScreenOn) {
    			try {
    				// Assigns the static field; the local boolean of the same name shadows it
    				// inside this method.
    				DeviceManager.isScreenOn = powerManager.getClass().getMethod("isScreenOn", isScreenOnSignature);
    			} catch (NoSuchMethodException e) {
    				// Do nothing
    			}
    			triedIsScreenOn = true;
    		}
    		// Any of the three invocation failures clears the cached method, so later calls go
    		// straight to the default true.
    		if (DeviceManager.isScreenOn != null) {
    			try {
    				isScreenOn = (Boolean)DeviceManager.isScreenOn.invoke(powerManager);
    			} catch (IllegalArgumentException e) {
    				DeviceManager.isScreenOn = null;
    			} catch (IllegalAccessException e) {
    				DeviceManager.isScreenOn = null;
    			} catch (InvocationTargetException e) {
    				DeviceManager.isScreenOn = null;
    			}
    		}
    	} 
    	
    	return isScreenOn;
    }

    /**
     * Basically get full path to '/data/data/{package_name}/lib'
     * @param context Context of the application needing full path to its data
     * @return Full path to '/data/data/{package_name}/lib/', or an empty string if it can't be resolved
     */
    public static String getPathToLib(Context context) {
        String path = "";
        if (context != null) {
            try {
                // Built from the package's dataDir rather than a fixed directory, so the result
                // follows wherever the system placed that directory.
                path = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).dataDir + "/lib/";
            } catch (PackageManager.NameNotFoundException e) {
                path = "";
            }
        }
        return path;
    }
}
