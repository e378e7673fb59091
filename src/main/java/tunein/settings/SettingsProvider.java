/*
 * Exposes the app's SharedPreferences files through a ContentProvider, so callers can read and
 * write single settings by URI. The first path segment picks the preferences file. The second
 * segment picks the operation, and for reads the last segment is the key. initAuth must run before
 * getType, query or update use the matcher; onCreate does this. A static read-write lock lets
 * queries overlap one another while writes through insert or update run alone. A read returns a
 * SettingsCursor built from the setting's value as text, or from null when no value can be given.
 */
package tunein.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tunein.log.LogHelper;

public class SettingsProvider extends ContentProvider {
    private static final String LOG_TAG = LogHelper.getTag(SettingsProvider.class);
    /**
     * Static, so every provider instance in the process shares it: query holds the read lock and
     * update holds the write lock, so reads here never overlap a write here.
     */
    private static final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    static final String[] COLUMNS = new String[]{"value"};
    public static String PREFS_FILE_NAME_DEFAULT = "prefs_default";
    public static String PREFS_FILE_NAME_KEEP_AFTER_LOGOUT = "prefs_keep_after_logout";
    private static String AUTHORITY;
    private static UriMatcher URI_MATCHER;

    /**
     * Returns the first path segment, which names the preferences file. For example,
     * ".../prefs_keep_after_logout/get_string/foo" gives "prefs_keep_after_logout". A URI with no
     * path gives null, and callers then fall back to the default file.
     */
    private String getPrefsFileName(Uri uri) {
        String prefFileNameSegment = null;
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() > 0) {
            prefFileNameSegment = pathSegments.get(0);
        }
        return prefFileNameSegment;
    }

    /**
     * Initializes AUTHORITY and URI MATCHER.
     */
    static void initAuth(String packageName) {
        // Codes 0 to 4 are the values that getType, query and update switch on, so changing one
        // here means changing those switches too. Each "*" matches one segment:
        // "/prefs_default/get_long/lastUpsellLaunchTimestamp" matches code 4.
        AUTHORITY = packageName + ".settingsprovider";
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "*/set_value", 0); // *=file name
        URI_MATCHER.addURI(AUTHORITY, "*/get_string/*", 1);
        URI_MATCHER.addURI(AUTHORITY, "*/get_boolean/*", 2);
        URI_MATCHER.addURI(AUTHORITY, "*/get_integer/*", 3);
        URI_MATCHER.addURI(AUTHORITY, "*/get_long/*", 4);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted here and zero rows are always reported. A key is removed instead by
        // passing a null value to update.
        return 0;
    }

    @Override
    public String getType(Uri uri) {

        // Any URI that matches none of the five patterns throws here instead of returning null.
        switch (URI_MATCHER.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/vnd.tunein.player.set_value";
            case 1:
                return "vnd.android.cursor.dir/vnd.tunein.player.get_string";
            case 2:
                return "vnd.android.cursor.dir/vnd.tunein.player.get_boolean";
            case 3:
                return "vnd.android.cursor.dir/vnd.tunein.player.get_integer";
            case 4:
                return "vnd.android.cursor.dir/vnd.tunein.player.get_long";
            default:
                throw new IllegalArgumentException("Unsupported query type: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // An insert is handled as an update. The count of written keys is dropped and the URI is
        // returned unchanged.
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Builds the authority from the host package, as the package name plus
        // ".settingsprovider".
        initAuth(getContext().getPackageName());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LOCK.readLock().lock();
        try {
            String prefFileNameSegment = getPrefsFileName(uri);
            SharedPreferences preferences = null;
            // A segment naming any other file opens that file. A null or empty segment, or
            // PREFS_FILE_NAME_DEFAULT, opens the package name plus "_preferences", which is the
            // standard default preferences file.
            if (!TextUtils.isEmpty(prefFileNameSegment) && !prefFileNameSegment.equals(PREFS_FILE_NAME_DEFAULT)) {
                preferences = getContext().getApplicationContext().getSharedPreferences(prefFileNameSegment, Context.MODE_PRIVATE);
            } else {
                preferences = getContext().getApplicationContext().getSharedPreferences(getContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
            }

            // contains() is checked first so that a missing key gives a null-valued cursor rather
            // than the getter's fallback. For example, get_integer on an absent key returns
            // SettingsCursor(null), not "0". A set_value or unmatched URI also ends with the null
            // cursor.
            switch (URI_MATCHER.match(uri)) {
                case 1:
                    String key_string = uri.getLastPathSegment();
                    if (preferences.contains(key_string))
                        return new SettingsCursor(preferences.getString(key_string, null));
                    break;
                case 2:
                    String key_boolean = uri.getLastPathSegment();
                    if (preferences.contains(key_boolean))
                        return new SettingsCursor(Boolean.toString(preferences.getBoolean(key_boolean, false)));
                    break;
                case 3:
                    String key_int = uri.getLastPathSegment();
                    if (preferences.contains(key_int))
                        return new SettingsCursor(Integer.toString(preferences.getInt(key_int, 0)));
                    break;
                case 4:
                    String key_long = uri.getLastPathSegment();
                    if (preferences.contains(key_long))
                        return new SettingsCursor(Long.toString(preferences.getLong(key_long, 0L)));
                    break;
                default:
                    break;
            }
        } catch (ClassCastException e) {
            LogHelper.d(LOG_TAG, "Exception reading setings", e);
        } finally {
            LOCK.readLock().unlock();
        }
        return new SettingsCursor(null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The lock is taken before the try, so the unlock in finally always pairs with a held
        // lock.
        LOCK.writeLock().lock();
        int rowsUpdated = 0;
        try {
            String prefFileNameSegment = getPrefsFileName(uri);

            SharedPreferences.Editor editor = null;
            SharedPreferences pref = null;
            if (!TextUtils.isEmpty(prefFileNameSegment) && !prefFileNameSegment.equals(PREFS_FILE_NAME_DEFAULT)) {
                pref = getContext().getApplicationContext().getSharedPreferences(prefFileNameSegment, Context.MODE_PRIVATE);
            } else {
                pref = getContext().getApplicationContext().getSharedPreferences(getContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
            }

            if (pref != null)
                editor = pref.edit();
            if (editor != null)
                switch (URI_MATCHER.match(uri)) {
                    case 0:
                        // Each non-null key counts as one row, whether it is stored or removed. A
                        // value of a type other than String, Boolean, Integer or Long is not
                        // written but is still counted.
                        for (Map.Entry<String, Object> entry : values.valueSet()) {
                            String key = entry.getKey();
                            if (key != null) {
                                Object value = entry.getValue();
                                if (value != null) {
                                    if (value instanceof String) {
                                        editor.putString(key, (String) value);
                                    } else if (value instanceof Boolean) {
                                        editor.putBoolean(key, (Boolean) value);
                                    } else if (value instanceof Integer) {
                                        editor.putInt(key, (Integer) value);
                                    } else if (value instanceof Long) {
                                        editor.putLong(key, (Long) value);
                                    }
                                } else {
                                    // A null value removes the key; this is how callers delete a
                                    // setting.
                                    editor.remove(key);
                                }
                                ++rowsUpdated;
                            }
                        }
                        break;
                    default:
                        break;
                }
            // apply() runs only when at least one key was handled, so an unmatched URI or empty
            // values writes nothing. apply() updates memory at once and writes to disk
            // asynchronously.
            if (rowsUpdated > 0)
                editor.apply();
        } catch (ClassCastException e) {
            LogHelper.d(LOG_TAG, "Exception writing setings", e);
        } finally {
            LOCK.writeLock().unlock();
        }
        // The number of keys handled; 0 for any URI other than set_value, and for a
        // ClassCastException thrown before apply.
        return rowsUpdated;
    }
}
