package tunein.offline;

import java.util.HashMap;

/**
 * The state of a "download all" of one program: whether its download request is in flight, the
 * program guide id it is expected to deliver, the URL it came from, and a title the client set.
 * finish() releases it; the next lookup of that program starts afresh.
 */
public class OfflineDownloadAllManager {
    private static final HashMap<String, OfflineDownloadAllManager> sManagers = new HashMap<>();

    private final String mProgramGuideId;
    private boolean mInFlight;
    private boolean mReleased;
    private String mExpectedProgramGuideId;
    private String mLastUrl;
    private String mClientDefinedStateTitle;

    private OfflineDownloadAllManager(String programGuideId) {
        mProgramGuideId = programGuideId;
    }

    public static synchronized OfflineDownloadAllManager getInstanceForProgram(String programGuideId) {
        OfflineDownloadAllManager manager = sManagers.get(programGuideId);
        if (manager == null) {
            manager = new OfflineDownloadAllManager(programGuideId);
            sManagers.put(programGuideId, manager);
        }
        return manager;
    }

    public boolean isInFlight() {
        return mInFlight;
    }

    public void setInFlight() {
        mInFlight = true;
    }

    /** Drops the in-flight request; with notifyListeners the download listeners hear of it. */
    public void cancelInFlightDownload(boolean notifyListeners) {
        mInFlight = false;
        mExpectedProgramGuideId = null;
        if (notifyListeners) {
            OfflineDownloadManager.getInstance().notifyOnDownloadStateChanged();
        }
    }

    /** Deletes run through OfflineDownloadManager, which this manager does not track. */
    public boolean isCurrentlyDeleting() {
        return false;
    }

    public boolean isReleased() {
        return mReleased;
    }

    public void setExpectedProgramGuideId(String programGuideId) {
        mExpectedProgramGuideId = programGuideId;
    }

    public void setLastUrl(String url) {
        mLastUrl = url;
    }

    public void setClientDefinedStateTitle(String title) {
        mClientDefinedStateTitle = title;
    }

    /** Releases this manager and forgets it. */
    public void finish() {
        mReleased = true;
        mInFlight = false;
        synchronized (OfflineDownloadAllManager.class) {
            sManagers.remove(mProgramGuideId);
        }
    }
}
