package tunein.offline;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import tunein.log.LogHelper;

/**
 * The state of the download of one program or topic (by the guide id its download button names):
 * whether its download request is in flight, whether a delete of the program is running, the URL
 * the download came from and a title the client set. It stores the program and topics of a
 * download response and hands their files to OfflineDownloadManager. finish() releases it; the
 * next lookup of that guide id starts afresh.
 */
public class OfflineDownloadAllManager {
    private static final String LOG_TAG = LogHelper.getTag(OfflineDownloadAllManager.class);
    private static final HashMap<String, OfflineDownloadAllManager> sManagers = new HashMap<>();

    private final String mProgramGuideId;
    private boolean mInFlight;
    private boolean mReleased;
    private boolean mDeleting;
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
        if (notifyListeners) {
            OfflineDownloadManager.getInstance().notifyOnDownloadStateChanged();
        }
    }

    /**
     * Stores the program and topics of a download response (one topic, or all the children of a
     * "download all") and hands each topic's file to the download manager. The request is then no
     * longer in flight. Returns the number of downloads started.
     */
    public int download(DownloadApi.DownloadResponse response) {
        mInFlight = false;
        OfflineProgram program = OfflineProgram.fromDownloadResponse(response);
        List<OfflineTopic> topics = DownloadApi.isDownloadAllResponse(response)
                ? OfflineTopic.topicsFromDownloadResponse(response, true)
                : Collections.singletonList(OfflineTopic.topicFromDownloadResponse(response, true));
        int started = 0;
        for (OfflineTopic topic : topics) {
            if (OfflineDownloadManager.getInstance().download(topic, program) >= 0) {
                started++;
            }
        }
        LogHelper.d(LOG_TAG, "Started " + started + " of " + topics.size() + " downloads for " + program.getProgramId());
        OfflineDownloadManager.getInstance().notifyOnDownloadStateChanged();
        return started;
    }

    /** True while OfflineDownloadManager deletes this program's downloads. */
    public boolean isCurrentlyDeleting() {
        return mDeleting;
    }

    public void setCurrentlyDeleting(boolean deleting) {
        mDeleting = deleting;
    }

    public boolean isReleased() {
        return mReleased;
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
