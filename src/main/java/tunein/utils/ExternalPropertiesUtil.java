/*
 * Reads and writes string key/value settings kept in an XML properties file under a
 * tunein/properties folder on external storage. Reads go through readProperties, which loads the
 * whole file once and caches the result, including a null result, in two static fields guarded by
 * the class lock. setProperty and removeProperty edit the loaded object and pass it to
 * writeProperties, which clears the cache before saving so the next read reloads the file. Read
 * and write exceptions are logged and swallowed, so callers get a default, null or a no-op rather
 * than an exception.
 */
package tunein.utils;

import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import tunein.log.LogHelper;

public class ExternalPropertiesUtil {

    // A small utility class to store and read external properties

    // Currently this loads the entire properties file into memory

    private static final String LOG_TAG = LogHelper.getTag(ExternalPropertiesUtil.class);
    /**
     * Kept separate from sCachedProperties so that a cached null (file missing or unparseable)
     * still counts as cached and is not re-read on every call.
     */
    private static boolean sPropertiesAreCached = false;
    private static Properties sCachedProperties;

    private static void clearCache() {
        sPropertiesAreCached = false;
        sCachedProperties = null;
    }

    /**
     * Builds the folder path, e.g. an external root of /sdcard becomes /sdcard/tunein/properties.
     * A slash is added only when the root lacks one, so a root of / gives /tunein/properties
     * rather than a double slash. Returns null when no external root is known.
     */
    private static String getPath() {
        final File externalDir = Environment.getExternalStorageDirectory();
        if (externalDir == null) {
            return null;
        }
        final String externalStoragePrefix = externalDir.getAbsolutePath();
        if (TextUtils.isEmpty(externalStoragePrefix)) {
            return null;
        }
        String path = externalStoragePrefix;
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path + "tunein/properties";
    }

    public static String getProperty(final String key) {
        return getProperty(key, null);
    }

    /**
     * A key missing from the file, or no file at all, yields defaultValue.
     */
    public static String getProperty(final String key, final String defaultValue) {
        final Properties properties = readProperties();
        if (properties == null) {
            return defaultValue;
        }
        final String result = properties.getProperty(key, defaultValue);
        return result;
    }

    private static boolean isExternalStorageReadable() {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    private static boolean isExternalStorageWritable() {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private static Properties readProperties() {
        synchronized (ExternalPropertiesUtil.class) {
            if (sPropertiesAreCached) {
                return sCachedProperties;
            }

            // Unreadable storage returns null without setting the cached flag, so a later call
            // tries again once storage is mounted.
            if (!isExternalStorageReadable()) {
                return null;
            }

            sCachedProperties = readPropertiesFile();
            sPropertiesAreCached = true;
            return sCachedProperties;
        }
    }

    @Nullable
    private static Properties readPropertiesFile() {
        try {
            final File file = new File(getPath() + "/" + "ExternalProperties.xml");
            // A missing file is not treated as an error: null is returned quietly and
            // readProperties then caches it.
            if (!file.exists()) {
                return null;
            }

            final FileInputStream fileInputStream = new FileInputStream(file);
            try {
                final Properties properties = new Properties();
                properties.loadFromXML(fileInputStream);
                return properties;
            } finally {
                fileInputStream.close();
            }
        } catch (final Exception exc) {
            LogHelper.d(LOG_TAG, "Error reading properties", exc);
            return null;
        }
    }

    public static void removeProperty(final String key) {
        if (!isExternalStorageWritable()) {
            return;
        }
        final Properties properties = readProperties();
        // With no loaded properties there is nothing to remove, so the file is left untouched.
        if (properties == null) {
            return;
        }
        properties.remove(key);
        writeProperties(properties);
    }

    public static void setProperty(final String key, final String value) {
        if (!isExternalStorageWritable()) {
            return;
        }
        Properties properties = readProperties();
        // With no existing or parseable file, a fresh set is started that holds only this key.
        if (properties == null) {
            properties = new Properties();
        }
        properties.setProperty(key, value);
        writeProperties(properties);
    }

    private static void writeProperties(final Properties properties) {
        synchronized (ExternalPropertiesUtil.class) {
            // Clearing first means the next readProperties reloads from disk, even if the write
            // below fails.
            clearCache();
            try {
                final File p = new File(getPath());
                // Creates the folder tree if it is absent; the result is ignored because a failure
                // surfaces when the stream is opened.
                p.mkdirs();

                final FileOutputStream fileOutputStream =
                        new FileOutputStream(new File(getPath() + "/" + "ExternalProperties.xml"));
                try {
                    properties.storeToXML(fileOutputStream, null);
                } finally {
                    fileOutputStream.close();
                }
            } catch (final Exception exc) {
                LogHelper.d(LOG_TAG, "Error writing properties", exc);
            }
        }
    }
}
