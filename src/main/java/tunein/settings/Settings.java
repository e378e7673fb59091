package tunein.settings;

/**
 * A store of typed preferences, read with a default and written by key.
 */
public interface Settings {
    int readPreference(String key, int defaultValue);

    long readPreference(String key, long defaultValue);

    String readPreference(String key);

    String readPreference(String key, String defaultValue);

    boolean readPreference(String key, boolean defaultValue);

    void writePreference(String key, int value);

    void writePreference(String key, long value);

    void writePreference(String key, String value);

    void writePreference(String key, boolean value);
}
