package tunein.library.opml;

import java.util.Map;

import tunein.settings.OptionsSettings;

/**
 * One fetch of the app config (the options) from the server.
 */
public class OptionsQuery {

    /**
     * Receives the settings of one config section, by key.
     */
    public interface OnCompleteListener {
        void onComplete(Map<String, String> mapSettings);
    }

    private final String mDeviceId;
    private final OptionsQueryEvents mEvents;
    private final int mRetry;
    private final boolean mForce;
    private final String mSectionKey;
    private final OnCompleteListener mOnCompleteListener;

    public OptionsQuery(String deviceId, OptionsQueryEvents events, int retry, boolean force) {
        mDeviceId = deviceId;
        mEvents = events;
        mRetry = retry;
        mForce = force;
        mSectionKey = null;
        mOnCompleteListener = null;
    }

    /**
     * Fetches the config and hands the settings of one of its sections to the listener.
     */
    public OptionsQuery(String sectionKey, OnCompleteListener listener) {
        mDeviceId = null;
        mEvents = null;
        mRetry = 0;
        mForce = true;
        mSectionKey = sectionKey;
        mOnCompleteListener = listener;
    }

    public void fetch() {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * True when no config was ever fetched, or the last one is older than its time to live (in
     * seconds).
     */
    public boolean shouldFetchAppConfigRemote() {
        if (OptionsSettings.getLastFetchedAppConfigState() == Opml.ConfigState.NONE) {
            return true;
        }
        long ageMs = System.currentTimeMillis() - OptionsSettings.getLastFetchedRemoteAppConfig();
        return ageMs >= OptionsSettings.getTtlDurationAppConfig() * 1000L;
    }
}
