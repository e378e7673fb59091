/*
 * Wraps another Settings and keeps every value it reads or writes in an in-memory map keyed by
 * preference name, so repeated reads skip the underlying store. Reads consult the map first and
 * fall back to the wrapped instance on a miss, caching whatever comes back, including the default.
 * Writes update the map and then pass through. Two sentinel objects separate "never looked up"
 * from "looked up and null", and invalidateAll empties the map so later reads go back to the
 * wrapped store.
 */
package tunein.settings;

import java.util.HashMap;

import tunein.log.LogHelper;

public class CachedSettings implements Settings {
    private static final String LOG_TAG = LogHelper.getTag(CachedSettings.class);
    /**
     * Returned by getCached when the map holds nothing for the key; it is never stored in the map.
     */
    private static final Object NOT_FOUND;
    /**
     * Stored in place of a null value, because HashMap.get cannot tell a null entry from a missing
     * one.
     */
    private static final Object NULL = new Object();
    private final HashMap<String, Object> mCache = new HashMap<>();
    private final Settings mSettings;

    static {
        NOT_FOUND = new Object();
    }

    public CachedSettings(Settings settings) {
        this.mSettings = settings;
    }

    private Object getCached(String key) {
        Object result;
        // Only single map operations are locked. A read followed by writeCached is not atomic, so
        // two threads missing the same key may both query the wrapped store.
        synchronized (this.mCache) {
            Object stored = this.mCache.get(key);
            result = stored == null ? NOT_FOUND : stored == NULL ? null : stored;
        }
        return result;
    }

    private void writeCached(String key, Object value) {
        if (value == null) {
            value = NULL;
        }
        synchronized (this.mCache) {
            this.mCache.put(key, value);
        }
    }

    public void invalidateAll() {
        synchronized (this.mCache) {
            this.mCache.clear();
        }
    }

    @Override // tunein.settings.Settings
    public int readPreference(String key, int defaultValue) {
        Object value;
        Object cached = getCached(key);
        // A cached null, left by a null String write, is treated as a miss: it is re-read and
        // replaced by a boxed Integer.
        if (cached != NOT_FOUND) {
            value = cached;
            if (cached == null) {
                value = Integer.valueOf(this.mSettings.readPreference(key, defaultValue));
                writeCached(key, value);
            }
        } else {
            value = Integer.valueOf(this.mSettings.readPreference(key, defaultValue));
            writeCached(key, value);
        }
        // Each key must stay with one type: a String cached under the key makes this cast throw
        // ClassCastException.
        return ((Integer) value).intValue();
    }

    @Override // tunein.settings.Settings
    public long readPreference(String key, long defaultValue) {
        Object value;
        Object cached = getCached(key);
        if (cached != NOT_FOUND) {
            value = cached;
            if (cached == null) {
                value = Long.valueOf(this.mSettings.readPreference(key, defaultValue));
                writeCached(key, value);
            }
        } else {
            value = Long.valueOf(this.mSettings.readPreference(key, defaultValue));
            writeCached(key, value);
        }
        return ((Long) value).longValue();
    }

    @Override // tunein.settings.Settings
    public String readPreference(String key) {
        Object value = getCached(key);
        if (value == NOT_FOUND) {
            value = this.mSettings.readPreference(key);
            writeCached(key, value);
        }
        return (String) value;
    }

    @Override // tunein.settings.Settings
    public String readPreference(String key, String defaultValue) {
        Object cached = getCached(key);
        // The default is cached along with real values. After a first read of a missing key with
        // default "x", a later read with default "y" still returns "x" until invalidated.
        if (cached == NOT_FOUND) {
            cached = this.mSettings.readPreference(key, defaultValue);
            writeCached(key, cached);
        } else if (cached == null && defaultValue != null) {
            cached = this.mSettings.readPreference(key, defaultValue);
            writeCached(key, cached);
        }
        return (String) cached;
    }

    @Override // tunein.settings.Settings
    public boolean readPreference(String key, boolean defaultValue) {
        Object value;
        Object cached = getCached(key);
        if (cached != NOT_FOUND) {
            value = cached;
            if (cached == null) {
                value = Boolean.valueOf(this.mSettings.readPreference(key, defaultValue));
                writeCached(key, value);
            }
        } else {
            value = Boolean.valueOf(this.mSettings.readPreference(key, defaultValue));
            writeCached(key, value);
        }
        return ((Boolean) value).booleanValue();
    }

    @Override // tunein.settings.Settings
    public void writePreference(String key, int value) {
        // The cache is updated before the wrapped write, so readers see the new value even if the
        // wrapped store drops it.
        writeCached(key, Integer.valueOf(value));
        this.mSettings.writePreference(key, value);
    }

    @Override // tunein.settings.Settings
    public void writePreference(String key, long value) {
        writeCached(key, Long.valueOf(value));
        this.mSettings.writePreference(key, value);
    }

    @Override // tunein.settings.Settings
    public void writePreference(String key, String value) {
        writeCached(key, value);
        this.mSettings.writePreference(key, value);
    }

    @Override // tunein.settings.Settings
    public void writePreference(String key, boolean value) {
        writeCached(key, Boolean.valueOf(value));
        this.mSettings.writePreference(key, value);
    }
}
