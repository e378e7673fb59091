/*
 * Reads and writes typed preference values through the app's own content provider rather than a
 * preferences file. Each read builds a query URI from the authority, the preferences file name, an
 * operation prefix and the key. It takes the first column of the first row as a string and parses
 * it into the requested type, falling back to the caller's default. Each write packs one key/value
 * pair into ContentValues and sends it as an update to the file's set_value path.
 */
package tunein.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import tunein.log.LogHelper;

public class AppSettings implements Settings {
    private static final String LOG_TAG = LogHelper.getTag(AppSettings.class);
    private final String mAuth;
    private final Context mContext;
    private final String mPrefsFileName;

    AppSettings(Context context, String prefsFileName) {
        // Only the application context is kept, so holding this object does not pin an activity or
        // service context.
        this.mContext = context.getApplicationContext();
        // The authority is the package name plus ".settingsprovider", so the URI resolves against
        // a provider registered under this app's own package.
        this.mAuth = context.getPackageName() + ".settingsprovider";
        this.mPrefsFileName = prefsFileName;
    }

    private String readValue(String method, String key) {
        Cursor cursorQuery;
        if (!TextUtils.isEmpty(key) && (cursorQuery = this.mContext.getContentResolver().query(Uri.parse("content://" + this.mAuth + "/" + this.mPrefsFileName + "/" + method + key), null, null, null, null)) != null) {
            try {
                String string = cursorQuery.moveToFirst() ? cursorQuery.getString(0) : null;
                cursorQuery.close();
                return string;
            } catch (Throwable throwable) {
                cursorQuery.close();
                throw throwable;
            }
        }
        return null;
    }

    private void writeValue(ContentValues contentValues) {
        // An IllegalArgumentException from the resolver is swallowed, so such a write is dropped
        // without any signal to the caller.
        try {
            this.mContext.getContentResolver().update(Uri.parse("content://" + this.mAuth + "/" + this.mPrefsFileName + "/" + "set_value"), contentValues, null, null);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override // tunein.settings.Settings
    public int readPreference(String key, int defaultValue) {
        String value = readValue("get_integer/", key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        // A stored "42" returns 42, while a non-numeric value such as "abc" returns the default
        // instead of throwing.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override // tunein.settings.Settings
    public long readPreference(String key, long defaultValue) {
        String value = readValue("get_long/", key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override // tunein.settings.Settings
    public String readPreference(String key) {
        return readValue("get_string/", key);
    }

    @Override // tunein.settings.Settings
    public String readPreference(String key, String defaultValue) {
        String value = readValue("get_string/", key);
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    @Override // tunein.settings.Settings
    public boolean readPreference(String key, boolean defaultValue) {
        String value = readValue("get_boolean/", key);
        // Boolean.parseBoolean is true only for "true" in any case, so a stored "yes" reads as
        // false rather than as the default; only a missing or empty value gives the default.
        return TextUtils.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value);
    }

    @Override // tunein.settings.Settings
    public void writePreference(String key, int value) {
        // Empty or null keys are skipped, so no update is sent without a column name.
        if (!TextUtils.isEmpty(key)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(key, Integer.valueOf(value));
            writeValue(contentValues);
        }
    }

    @Override // tunein.settings.Settings
    public void writePreference(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(key, Long.valueOf(value));
            writeValue(contentValues);
        }
    }

    @Override // tunein.settings.Settings
    public void writePreference(String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        writeValue(contentValues);
    }

    @Override // tunein.settings.Settings
    public void writePreference(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(key, Boolean.valueOf(value));
            writeValue(contentValues);
        }
    }
}
