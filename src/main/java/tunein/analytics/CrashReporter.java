/*
 * Starts Crashlytics through Fabric, with the NDK crash reporter when it can be built, and routes
 * error messages and exceptions either to Crashlytics or to the plain Android log. init performs
 * at most one successful start under the class lock and records it in sInitSuccess. Each log
 * method checks isEnabled, which needs both that flag and the configuration switch, and falls back
 * to Log.e when either is off. A failed NDK start is itself reported, throttled through a
 * timestamp kept in main settings.
 */
package tunein.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import tunein.library.common.Globals;
import tunein.log.LogHelper;
import tunein.settings.Settings;
import tunein.settings.SettingsFactory;
import tunein.settings.SettingsTimeHelper;

public class CrashReporter {

    private static final String LOG_TAG = CrashReporter.class.getSimpleName();

    private static final String SETTING_LAST_NDK_REPORT = "CrashReporter.lastNdkReport";
    /**
     * 1000*60*60*24*7 = 604,800,000 ms, which fits in an int (maximum about 2.1 billion).
     */
    private static final int ONE_WEEK_IN_MS = 1000 * 60 * 60 * 24 * 7;
    /**
     * Set only after Fabric.with and the optional user id call succeed; read and written under the
     * class lock.
     */
    private static boolean sInitSuccess = false;

    /**
     * Start up crash reporting.
     *
     * @param applicationContext Application Context
     * @param userId optional UserId or null
     */
    public static void init(Context applicationContext, String userId) {
        synchronized (CrashReporter.class) {
            // If config item isn't enabled, don't start Crashlytics.
            if(!isConfigEnabled()) {
                return;
            }

            // If already inited and running, don't start again.
            if(sInitSuccess) {
                return;
            }

            // Load the NDK crash reporter if it is available.
            CrashlyticsNdk lNdk = null;
            Throwable ndkInitError = null;
            // Catching Throwable also covers Errors raised while building the NDK kit, so such a
            // failure downgrades to a start without NDK instead of aborting init.
            try {
                lNdk = new CrashlyticsNdk();
            } catch (Throwable e) {
                ndkInitError = e;
            }

            try {
                if(lNdk != null) {
                    Fabric.with(applicationContext, new Crashlytics(), lNdk);
                    Log.i(LOG_TAG, "Crashlytics ok init with ndk");
                } else {
                    Fabric.with(applicationContext, new Crashlytics());
                    Log.w(LOG_TAG, "Crashlytics init without ndk");
                }

                if(userId != null){
                    Crashlytics.setUserIdentifier(userId);
                }

                // Must be set before the NDK error is reported below, because logException goes
                // through isEnabled and would otherwise only write to Log.
                sInitSuccess = true;

                if(ndkInitError != null) {
                    Settings settings = SettingsFactory.getMainSettings();
                    // When SettingsTimeHelper.checkTimeSince passes for the one-week span, the NDK
                    // failure is reported and the timestamp rewritten; otherwise it only goes to
                    // the debug log.
                    if (SettingsTimeHelper.checkTimeSince(settings, SETTING_LAST_NDK_REPORT, ONE_WEEK_IN_MS)) {
                        logException(ndkInitError);
                        SettingsTimeHelper.writeTimestamp(settings, SETTING_LAST_NDK_REPORT);
                    } else {
                        LogHelper.d(LOG_TAG, "Throttled ndk report", ndkInitError);
                    }
                }
            }
            catch(Throwable e) {
                Log.e(LOG_TAG, "****** FOUND EXCEPTION WITH Crashlytics.start", e);
            }
        }
    }

    /**
     * Is Crashlytics enabled in the app configuration?
     *
     * @return true if crashlytics is enabled in configuration
     */
    private static boolean isConfigEnabled() {
        // Any exception from the configuration lookup counts as disabled.
        try {
            return Globals.isCrashReporting();
        } catch(Exception e) {
            LogHelper.e(LOG_TAG, "Error checking crash reporting status");
            return false;
        }
    }

    /**
     * Is Crashlytics enabled to report caught exceptions and messages?
     *
     * @return true if enabled
     */
    private static boolean isEnabled() {
        synchronized (CrashReporter.class) {
            // The configuration is re-read on every call, so switching it off after init silences
            // reporting.
            return (sInitSuccess && isConfigEnabled());
        }
    }

    /**
     * Report an error message. If crash reporting is not enabled, then only
     * logs the message to the standard log.
     *
     * @param aMessage Message to report or log
     */
    public static void logErrorMessage(String aMessage) {
        if(isEnabled()) {
            LogHelper.e(LOG_TAG, "Reporting message: " + aMessage);
            Crashlytics.log(aMessage);
        } else {
            Log.e(LOG_TAG, "Error message reported and Crashlytics not enabled: " + aMessage);
        }
    }

    public static void logException(String aMessage, Throwable aException) {
        if(isEnabled()) {
            LogHelper.e(LOG_TAG, "Reporting exception: " + aMessage, aException);
            Crashlytics.log(aMessage);
            Crashlytics.logException(aException);
        } else {
            Log.e(LOG_TAG, "Exception reported and Crashlytics not enabled: " + aMessage, aException);
        }
    }

    public static void logException(Throwable aException) {
        if(isEnabled()) {
            LogHelper.e(LOG_TAG, "Reporting exception", aException);
            Crashlytics.logException(aException);
        } else {
            Log.e(LOG_TAG, "Exception reported and Crashlytics not enabled", aException);
        }
    }

    /**
     * Delegates to logException(String, Throwable) and throws nothing.
     */
    public static void logExceptionOrThrowIfDebug(String aMessage, Throwable aException) {
        logException(aMessage, aException);
    }

    /**
     * Unlike the other log methods, drops the message entirely when reporting is off.
     */
    public static void logInfoMessage(String aMessage) {
        if(isEnabled()) {
            Crashlytics.log(aMessage);
        }
    }

    /**
     * Records the activity's simple class name under the key current_activity; a null activity is
     * ignored.
     */
    public static void setCurrentActivity(Activity activity) {
        if(activity != null) {
            if (isEnabled()) {
                Crashlytics.setString("current_activity", activity.getClass().getSimpleName());
            }
        }
    }

}
