package tunein.offline;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.AnalyticsSettings;
import tunein.analytics.BroadcastEventReporter;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.model.report.EventReport;

import utility.GuideItemUtils;

public class OfflineDownloadManager {

    private static final String LOG_TAG = OfflineDownloadManager.class.getSimpleName();

    public interface IDownloadStatusListener {
        void onDownloadStateChanged();
        void onDownloadTopicComplete(OfflineTopic topic, OfflineProgram program);
        void onDownloadTopicFailed(OfflineTopic topic, OfflineProgram program);
    }

    public interface IDeleteProgramCompleteListener {
        void onDeleteProgramComplete(String programId);
    }

    /**
     * Status, fail reason and local file name reported by the download manager for a download
     */
    private static class DownloadQueryStatus {
        private final int mStatus;
        private final int mReason;
        private final String mFileName;

        DownloadQueryStatus(int status, int reason, String fileName) {
            mStatus = status;
            mReason = reason;
            mFileName = fileName;
        }

        int getStatus() {
            return mStatus;
        }

        int getReason() {
            return mReason;
        }

        String getFileName() {
            return mFileName;
        }
    }

    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // A missing extra gives -1, which matches no download; the query then returns null
                // and the broadcast is ignored.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadQueryStatus ds = queryDownloadStatus(downloadId);
                if (ds != null) {
                    onDownloadActionComplete(downloadId, ds);
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                onNotificationClicked();
            }
        }

        /**
         * Look up the current state of a download in the system download manager
         * @return the download state, or null if the download is unknown
         */
        private DownloadQueryStatus queryDownloadStatus(long downloadId) {
            // Returns null when the cursor is missing or empty; the finally block closes the
            // cursor on every path, including that early return.
            Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor == null) {
                return null;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                return new DownloadQueryStatus(status, reason, fileName);
            } finally {
                cursor.close();
            }
        }
    }

    private final Set<String> mDownloadingTopics = new HashSet<>();
    private final List<IDownloadStatusListener> mListeners = new ArrayList<>();
    private DownloadManager mDownloadManager;
    private Context mAppContext;
    private File mRootDirectory;
    private OfflineMetadataStore mOfflineMetadataStore;

    private static OfflineDownloadManager sInstance;

    /**
     * The first call creates the instance, which also registers the download receiver, so it is
     * registered once per instance.
     */
    public static OfflineDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new OfflineDownloadManager();
        }
        return sInstance;
    }

    private OfflineDownloadManager() {
        mAppContext = TuneIn.get();
        mDownloadManager = (DownloadManager) mAppContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mRootDirectory = mAppContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        mOfflineMetadataStore = OfflineMetadataStore.getInstance();
        IntentFilter filters = new IntentFilter();
        filters.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filters.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // Registered on the application context, so completion broadcasts are received outside any
        // single activity.
        mAppContext.registerReceiver(new DownloadReceiver(), filters);
    }

    /**
     * Ensure that we can write to the target directory
     * @return true if the download directory exists and can be written to
     */
    private boolean checkDirectory() {
        // An existing directory returns true at once; false only when it is missing and mkdirs
        // fails.
        if (!mRootDirectory.exists()) {
            boolean successfullyCreated = mRootDirectory.mkdirs();
            if (!successfullyCreated) {
                LogHelper.e(LOG_TAG, "Unable to create offline download dir "
                        + mRootDirectory.getAbsolutePath());
                return false;
            }
        }
        return true;
    }

    private void doDelete(OfflineTopic topic) {
        synchronized (mDownloadingTopics) {
            mDownloadingTopics.remove(topic.getTopicId());
        }
        mDownloadManager.remove(topic.getDownloadId());
        removeFileIfStillExists(topic.getDownloadDestination());
        // The topic is removed before the remaining topics are read, so deleting a program's last
        // topic also removes the program.
        mOfflineMetadataStore.removeTopic(mAppContext, topic.getTopicId());
        List<OfflineTopic> programTopics = mOfflineMetadataStore.getTopicsForProgram(mAppContext,
                topic.getProgramId());
        if (programTopics == null || programTopics.size() == 0) {
            mOfflineMetadataStore.removeProgram(mAppContext, topic.getProgramId());
        } else {
            OfflineProgram program = mOfflineMetadataStore.getProgram(mAppContext, topic.getProgramId());
            if (program != null) {
                // An in-flight, queued or failed topic was never added to the program's topic
                // count, which grows only when a download completes successfully.
                if (topic.getDownloadStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                    program.decrementTopicCount();
                }
                mOfflineMetadataStore.putProgram(mAppContext, program);
            }
        }
    }

    /**
     * Get the file path for the destination
     * @param fileName the filename for the object being downloaded
     * @return return the absolute file path for being downloaded here
     */
    private String getDestinationPath(String fileName) {
        String path = mRootDirectory.getAbsolutePath();
        // Example: root ".../Download" and name "offline_p1_t1" give ".../Download/offline_p1_t1";
        // the separator is added only when the root path lacks one.
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path + fileName;
    }

    /**
     * Get the destination URI for the file being downloaded
     * @param fileName the filename for the object being downloaded
     * @return a URI (file:) pointer to where the downloaded file will reside when complete
     */
    private Uri getDestinationUri(String fileName) {
        // The download manager takes a file: URI as its destination, while the stored destination
        // is the plain path from getDestinationPath.
        return Uri.parse("file:" + getDestinationPath(fileName));
    }

    /**
     * Construct a filename based on the topic
     * @param topic OfflineTopic object
     * @return a unique file (non-path) name for this topic
     */
    private String getFileNameFromTopic(OfflineTopic topic) {
        // Example: program "p1", topic "t1" give "offline_p1_t1".
        return "offline_" + topic.getProgramId() + "_" + topic.getTopicId();
    }

    /**
     * Create a temporary copy of the listener list, can be iterated over without
     * risking broken iteration.
     * @return shallow copy of the listeners list
     */
    private List<IDownloadStatusListener> getListenersCopy() {
        // Iterating over a copy lets a listener add or remove listeners from inside its callback.
        return new ArrayList<>(mListeners);
    }

    /**
     * Notify listeners that the download is complete
     * @param topic the offline topic that has been downloaded
     */
    private void notifyOnDownloadTopicComplete(OfflineTopic topic, OfflineProgram program) {
        for (IDownloadStatusListener listener : getListenersCopy()) {
            listener.onDownloadTopicComplete(topic, program);
        }
    }

    /**
     * Notify listeners that the download has failed
     * @param topic the offline topic that has been downloaded
     */
    private void notifyOnDownloadTopicFailed(OfflineTopic topic, OfflineProgram program) {
        for (IDownloadStatusListener listener : getListenersCopy()) {
            listener.onDownloadTopicFailed(topic, program);
        }
    }

    private void onDownloadActionComplete(long downloadId, DownloadQueryStatus ds) {
        final int status = ds.getStatus();
        final int reason = ds.getReason();
        final String fileName = ds.getFileName();

        LogHelper.d(LOG_TAG, "onDownloadActionComplete: downloadId=%d, status=%d, reason=%d " +
                "fileName=%s", downloadId, status, reason, fileName);

        OfflineTopic topic = mOfflineMetadataStore.getTopicByDownloadId(mAppContext, downloadId);

        // No stored topic means the download was not started here or was deleted before it
        // finished, so the broadcast is ignored.
        if (topic == null) {
            return;
        }

        OfflineProgram program = mOfflineMetadataStore.getProgram(mAppContext, topic.getProgramId());

        topic.setDownloadStatus(status);
        // The status and fail reason are stored even on failure, so getDownloadStatus reports a
        // failed download instead of leaving it looking unfinished.
        topic.setDownloadFailReason(reason);

        // if the download manager reports a different file name, move the file
        // to our own destination
        if (!TextUtils.isEmpty(fileName) && !topic.getDownloadDestination().equals(fileName)) {
            File oldFile = new File(fileName);
            File newFile = new File(topic.getDownloadDestination());
            oldFile.renameTo(newFile);
        }
        // The topic is stored before listeners are notified, so they read the updated status from
        // the store.
        mOfflineMetadataStore.putTopic(mAppContext, topic);

        final AnalyticsConstants.EventLabel eventLabel;

        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            program.incrementTopicCount();
            mOfflineMetadataStore.putProgram(mAppContext, program);
            eventLabel = AnalyticsConstants.EventLabel.SUCCESS;
        } else {
            Toast.makeText(TuneIn.get(), TuneIn.get().getResources()
                    .getString(R.string.offline_download_failed_to_complete), Toast.LENGTH_SHORT)
                    .show();
            eventLabel = AnalyticsConstants.EventLabel.FAIL;
        }

        BroadcastEventReporter eventReporter = new BroadcastEventReporter();

        EventReport report
            = EventReport.create(
                    AnalyticsConstants.EventCategory.FEATURE,
                    AnalyticsConstants.EventAction.DOWNLOAD,
                    eventLabel
                ).withGuideId(topic.getTopicId())
                 .withItemToken(AnalyticsSettings.getItemTokenDownload());

        eventReporter.reportEvent(report);

        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            notifyOnDownloadTopicComplete(topic, program);
            notifyOnDownloadStateChanged();
        } else {
            notifyOnDownloadTopicFailed(topic, program);
            notifyOnDownloadStateChanged();
        }

        // Removed last, so until the listeners have run, a second download of the same topic is
        // still refused.
        synchronized (mDownloadingTopics) {
            mDownloadingTopics.remove(topic.getTopicId());
        }
    }

    /**
     * User pressed the download complete notification, take them to the downloads section
     */
    private void onNotificationClicked() {
        IntentFactory factory = new IntentFactory();
        Intent intent = factory.buildLandingFragmentIntent(mAppContext, "profile");
        // Required because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAppContext.startActivity(intent);
    }

    /**
     * Ensure that a file is deleted if it exists
     * @param destinationPath The file path (not URI) to the file
     */
    private void removeFileIfStillExists(String destinationPath) {
        File f = new File(destinationPath);
        if (f.exists()) {
            // A failed delete is only logged; the caller goes on removing the metadata either way.
            if (!f.delete()) {
                LogHelper.e(LOG_TAG, "Failed to delete file " + f.getAbsolutePath());
            }
        }
    }

    public void addDownloadStatusListener(IDownloadStatusListener listener) {
        mListeners.add(listener);
    }

    public void cancel(String topicId) {
        synchronized (mDownloadingTopics) {
            // Only in-flight topics can be cancelled; a finished download has to be removed
            // through delete.
            if (!mDownloadingTopics.contains(topicId)) {
                LogHelper.e(LOG_TAG, "Unable to cancel download " + topicId
                        + ": not downloading");
                return;
            }
        }
        delete(topicId);
    }

    /**
     * Deletes the download and the file if downloaded
     */
    public void delete(String topicId) {
        // An unknown topic id is logged and ignored.
        OfflineTopic topic = mOfflineMetadataStore.getTopic(mAppContext, topicId);
        if (topic == null) {
            LogHelper.e(LOG_TAG, "Unable to delete " + topicId + ": does not exist");
            return;
        }
        doDelete(topic);
    }

    /**
     * Delete all program downloads -- note this could be slow, and is intended
     * to be run in an async task.
     * @param program OfflineProgram object where downloads should be removed.
     */
    public void deleteProgram(OfflineProgram program) {
        List<OfflineTopic> downloadedTopics = getDownloadedTopicsForProgram(program.getProgramId());
        if (downloadedTopics != null) {
            for (OfflineTopic topic : downloadedTopics) {
                doDelete(topic);
            }
        }
    }

    public void deleteProgramAsync(OfflineProgram program, IDeleteProgramCompleteListener listener) {
        OfflineDownloadAllManager.getInstanceForProgram(program.getProgramId()).setCurrentlyDeleting(true);
        // init hands the arguments to the anonymous task, because it has no constructor of its
        // own.
        new AsyncTask<Void, Void, Void>() {
            private OfflineProgram mProgram;
            private IDeleteProgramCompleteListener mListener;
            private AsyncTask<Void, Void, Void> init(OfflineProgram program,
                                   IDeleteProgramCompleteListener listener) {
                mProgram = program;
                mListener = listener;
                return this;
            }
            @Override
            protected Void doInBackground(Void... params) {
                OfflineDownloadManager manager = OfflineDownloadManager.getInstance();
                manager.deleteProgram(mProgram);
                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                // Runs on the main thread after the deletion has finished.
                OfflineDownloadAllManager.getInstanceForProgram(mProgram.getProgramId()).setCurrentlyDeleting(false);
                mListener.onDeleteProgramComplete(mProgram.getProgramId());
            }
        }.init(program, listener).execute();
    }

    /**
     * Download the topic referred by the offlineTopic object
     * @param offlineTopic the offline topic to download
     * @param offlineProgram the program the offline topic belongs to
     */
    public long download(@NonNull OfflineTopic offlineTopic, @NonNull OfflineProgram offlineProgram) {
        // Every rejection notifies listeners of a failure and returns -1, so callers see the same
        // result whether the start was refused or invalid.
        if (!checkDirectory()) {
            LogHelper.e(LOG_TAG, "Unable to start download: checkDirectory()");
            notifyOnDownloadTopicFailed(offlineTopic, offlineProgram);
            return -1;
        }
        if (TextUtils.isEmpty(offlineTopic.getDownloadUrl())) {
            LogHelper.e(LOG_TAG, "Unable to start download: download URL");
            notifyOnDownloadTopicFailed(offlineTopic, offlineProgram);
            return -1;
        }
        if (!offlineTopic.getProgramId().equals(offlineProgram.getProgramId())) {
            LogHelper.e(LOG_TAG, "Unable to start download: program IDs don't match.");
            notifyOnDownloadTopicFailed(offlineTopic, offlineProgram);
            return -1;
        }
        synchronized (mDownloadingTopics) {
            if (mDownloadingTopics.contains(offlineTopic.getTopicId())) {
                LogHelper.e(LOG_TAG, "Already downloading " + offlineTopic.getTopicId());
                notifyOnDownloadTopicFailed(offlineTopic, offlineProgram);
                return -1;
            }
        }
        if (isTopicDownloaded(offlineTopic.getTopicId())) {
            LogHelper.e(LOG_TAG, "Already downloaded " + offlineTopic.getTopicId());
            notifyOnDownloadTopicFailed(offlineTopic, offlineProgram);
            return -1;
        }

        Uri uri = Uri.parse(offlineTopic.getDownloadUrl());
        String fileName = getFileNameFromTopic(offlineTopic);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Downloads are restricted to Wi-Fi; on other networks the system download manager holds
        // the request until Wi-Fi is available.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setTitle(offlineTopic.getTitle());
        request.setDescription(offlineProgram.getTitle());
        request.setDestinationUri(getDestinationUri(fileName));

        // The id and destination must be stored before the completion broadcast can arrive, or
        // onDownloadActionComplete cannot find the topic by download id.
        long downloadId = mDownloadManager.enqueue(request);
        offlineTopic.setDownloadId(downloadId);
        offlineTopic.setDownloadDestination(getDestinationPath(fileName));

        mOfflineMetadataStore.putTopic(mAppContext, offlineTopic);

        OfflineProgram existingProgram = mOfflineMetadataStore.getProgram(mAppContext,
                offlineTopic.getProgramId());
        if (existingProgram != null) {
            // Keep the stored topic count, so re-saving the program while starting another
            // download does not reset the number of completed topics.
            offlineProgram.setTopicCount(existingProgram.getTopicCount());
        }

        mOfflineMetadataStore.putProgram(mAppContext, offlineProgram);

        // Added only after enqueue and store succeed, so no failed start leaves a topic marked as
        // downloading.
        synchronized (mDownloadingTopics) {
            mDownloadingTopics.add(offlineTopic.getTopicId());
        }

        return downloadId;
    }

    public int getDownloadStatus(String topicId) {
        OfflineTopic topic = mOfflineMetadataStore.getTopic(mAppContext, topicId);
        // -1 for an unknown topic; the download manager's status constants are all positive, so it
        // cannot be mistaken for a real status.
        if (topic == null) {
            return -1;
        }
        return topic.getDownloadStatus();
    }

    /**
     * Return the downloaded topic if it meets the criteria
     *  1) Topic Id should be of the Type 'Topic'
     *  2) Topic is successfully downloaded.
     * @param topicId the guide id of the topic
     * @return OfflineTopic
     */
    public OfflineTopic getDownloadedTopic(String topicId) {
        OfflineTopic offlineTopic = null;

        // If topicId is not a Topic type, then returning null.
        if(!(GuideItemUtils.isTopic(topicId))) {
            return offlineTopic;
        }

        //If Offline Topic is not fetched from Database, then returning null.
        offlineTopic = mOfflineMetadataStore.getTopic(mAppContext, topicId);
        if(offlineTopic == null) {
            return null;
        }

        //If topic is not successfully downloaded, then returning null.
        if(offlineTopic.getDownloadStatus() != DownloadManager.STATUS_SUCCESSFUL) {
            return null;
        }

        return offlineTopic;
    }

    public List<OfflineTopic> getDownloadedTopicsForProgram(String programId) {
        return mOfflineMetadataStore.getDownloadedTopicsForProgram(mAppContext,
                programId, null);
    }

    public OfflineProgram getProgram(String programId) {
        return mOfflineMetadataStore.getProgram(mAppContext, programId);
    }

    public boolean isTopicDownloaded(String topicId) {
        return getDownloadedTopic(topicId) != null;
    }

    public void notifyOnDownloadStateChanged() {
        for (IDownloadStatusListener listener : getListenersCopy()) {
            listener.onDownloadStateChanged();
        }
    }

    public void removeDownloadStatusListener(IDownloadStatusListener listener) {
        mListeners.remove(listener);
    }
}
