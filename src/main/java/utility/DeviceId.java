/*
 * Resolves a per-install serial string once per process and caches it in a static field shared by
 * every instance. Lookup goes to the cached value, then the main settings store, then the shared
 * preferences file, then either a fresh UUID (saved to both stores) or the MISSING_SERIAL marker.
 * setAllowGenerate must run before the first DeviceId is built, because whatever is resolved
 * first, the marker included, is cached and returned from then on. set replaces the cache and
 * writes both stores.
 */
package utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.UUID;

import tunein.log.LogHelper;
import tunein.settings.SettingsFactory;

public class DeviceId {
    private static final Object LOCK = new Object();
    static final String MISSING_SERIAL = "MISSING!";
    private static final String PREFERENCES = "preferences";
    private static final String SERIAL = "serial";
    private static final String TAG = DeviceId.class.getSimpleName();
    private static boolean sAllowGenerate = false;
    private static String sId;
    private final String mId;

    public DeviceId(Context context) {
        // Constructors and the static setters share LOCK, so resolution and caching happen once
        // even when several threads race.
        synchronized (LOCK) {
            this.mId = resolveSerial(context);
        }
    }

    public static String createRandomSerial() {
        return UUID.randomUUID().toString();
    }

    private String getSavedSerial(Context context) {
        if (context != null) {
            String serialFromSettings = SettingsFactory.getMainSettings().readPreference(SERIAL, null);
            if (!TextUtils.isEmpty(serialFromSettings)) {
                return serialFromSettings;
            }
            // Mode 4 is Context.MODE_MULTI_PROCESS; a non-string value stored under this key
            // throws ClassCastException, and the method then returns null.
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, 4);
            try {
                return preferences.getString(SERIAL, "");
            } catch (ClassCastException e) {
            }
        }
        return null;
    }

    private boolean isInvalidSerial(String serial) {
        return "e43df9b5a46b755ea8f1b4dd08265544".equals(serial);
    }

    @NonNull
    private String resolveSerial(Context context) {
        if (sId != null) {
            return sId;
        }

        String serial = getSavedSerial(context);
        // One specific stored value is rejected as if it were absent, so it is replaced or
        // reported as missing.
        if (TextUtils.isEmpty(serial) || isInvalidSerial(serial)) {
            if (sAllowGenerate) {
                serial = createRandomSerial();
                if (!TextUtils.isEmpty(serial)) {
                    saveSerial(serial, context);
                }
            } else {
                serial = MISSING_SERIAL;
            }
        }
        sId = serial;
        LogHelper.d(TAG, "Resolved serial %s", serial);
        return sId;
    }

    private static void saveSerial(String serial, Context context) {
        if (context != null) {
            SettingsFactory.getMainSettings().writePreference(SERIAL, serial);
            context.getSharedPreferences(PREFERENCES, 4).edit().putString(SERIAL, serial).apply();
        }
    }

    public static void set(String value, Context context) {
        synchronized (LOCK) {
            sId = value;
            saveSerial(value, context);
        }
    }

    public static void setAllowGenerate() {
        synchronized (LOCK) {
            sAllowGenerate = true;
        }
    }

    public String get() {
        return this.mId;
    }
}
