/*
 * Runs the periodic check that asks the server which items to auto-download, stores the returned
 * entries in the queue and schedules the next check as an alarm task. checkForAutoDownloads sends
 * one request at a time, guarded by an in-flight flag that each listener callback clears. A
 * successful response saves the server's next token for the following request, queues its items,
 * schedules the next check and may start the download service. Settings hold the enabled state,
 * the token, a retry count and a flag telling whether a check is scheduled, which
 * shouldCheckForAutoDownloads reads.
 */
package tunein.offline.autodownload;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import tunein.alarm.Task;
import tunein.base.network.AlarmExpiredException;
import tunein.base.network.IRequestExecutionListener;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.NetworkResponse;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.network.NetworkRequestExecutor;
import tunein.settings.AutoDownloadSettings;

public class AutoDownloadManager {
    private static final String LOG_TAG;
    private static AutoDownloadManager sInstance;
    /**
     * True while a request is outstanding; further checkForAutoDownloads calls return at once
     * until a callback resets it.
     */
    private boolean mInFlight;

    static {
        LOG_TAG = AutoDownloadManager.class.getSimpleName();
        AutoDownloadManager.sInstance = null;
    }

    private AutoDownloadManager() {
        this.mInFlight = false;
    }

    private Task createAutoDownloadTask(long startTime) {
        Task task = new Task();
        task.setTaskType("CHECK_AUTO_DOWNLOAD");
        task.setDescription("Checks if we need to download any media");
        task.setStartUTC(startTime);
        task.setAction("tunein.offline.autodownload.check_auto_download");
        // The current time in milliseconds is appended as the id, so tasks created in different
        // milliseconds carry different data URIs.
        task.setDataUri(ContentUris.withAppendedId(Uri.parse("tunein.download://auto_download"), System.currentTimeMillis()));
        task.setRepeat(0);
        task.setStatus(Task.Status.CREATED);
        return task;
    }

    public static AutoDownloadManager getInstance() {
        if (AutoDownloadManager.sInstance == null) {
            AutoDownloadManager.sInstance = new AutoDownloadManager();
        }
        return AutoDownloadManager.sInstance;
    }

    private void scheduleNextCheckAutoDownloads(long timeFromNowInSeconds) {
        LogHelper.d(AutoDownloadManager.LOG_TAG, "Scheduling checkAutoDownloads in " + timeFromNowInSeconds + " seconds");
        // The delay is in seconds: an argument of 300 gives a start time of now plus 300000 ms.
        Task task = this.createAutoDownloadTask(System.currentTimeMillis() + 1000L * timeFromNowInSeconds);
        // Earlier CHECK_AUTO_DOWNLOAD tasks are cancelled before the new one is scheduled; the
        // not-scheduled setting cleared below is set back to true by the receiver when this task's
        // action arrives.
        TuneIn.get().getTaskManager().cancelAll(TuneIn.get(), "CHECK_AUTO_DOWNLOAD");
        TuneIn.get().getTaskManager().schedule(TuneIn.get(), task);
        AutoDownloadSettings.setCheckAutoDownloadNotScheduled(false);
    }

    public void checkForAutoDownloads() {
        if (this.mInFlight) {
            return;
        }
        LogHelper.d(AutoDownloadManager.LOG_TAG, "checkForAutoDownloads");
        this.mInFlight = true;
        // The token saved from the previous successful response is sent back; it is null after
        // auto-download has been disabled.
        String autoDownloadToken = AutoDownloadSettings.getAutoDownloadToken();
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(AutoDownloadApi.buildAutoDownloadRequest(autoDownloadToken), new IRequestExecutionListener<AutoDownloadApi.AutoDownloadResponse>() {
            @Override
            public void onExecutionExpired(final BaseRequest<AutoDownloadApi.AutoDownloadResponse> request, final AlarmExpiredException ex) {
                // With no exception, or a retry time of zero or less, nothing is scheduled here;
                // the flag is still cleared so a later call can send again.
                if (ex != null && ex.getRetryTimeSeconds() > 0L) {
                    AutoDownloadManager.this.scheduleNextCheckAutoDownloads(ex.getRetryTimeSeconds());
                }
                AutoDownloadManager.this.mInFlight = false;
            }

            @Override
            public void onExecutionSuccess(final BaseRequest<AutoDownloadApi.AutoDownloadResponse> request, final NetworkResponse<AutoDownloadApi.AutoDownloadResponse> response) {
                if (response != null && response.isSuccessful()) {
                    final AutoDownloadApi.AutoDownloadResponse parsedResponse = response.getData();
                    LogHelper.d(AutoDownloadManager.LOG_TAG, "checkForAutoDownloads successful: " + parsedResponse.mNextToken);
                    final List<AutoDownloadQueueEntry> entries = AutoDownloadQueueEntry.queueEntriesFromAutoDownloadResponse(parsedResponse);
                    // mTtl is passed unchanged to scheduleNextCheckAutoDownloads, which treats it
                    // as seconds.
                    final long nextCheckMs = parsedResponse.mTtl;
                    LogHelper.d(AutoDownloadManager.LOG_TAG, "nextCheckMs: " + nextCheckMs);
                    for (final AutoDownloadQueueEntry entry : entries) {
                        AutoDownloadQueue.getInstance().put(entry);
                    }
                    // The token is saved before rescheduling, so the next check, whether scheduled
                    // or immediate, sends the new token.
                    AutoDownloadSettings.setAutoDownloadToken(parsedResponse.mNextToken);
                    AutoDownloadManager.this.scheduleNextCheckAutoDownloads(nextCheckMs);
                    if (AutoDownloadManager.this.shouldCheckForAutoDownloads()) {
                        AutoDownloadManager.this.checkForAutoDownloads();
                    }
                    else {
                        AutoDownloadManager.this.startAutoDownloadServiceIfNecessary();
                    }
                }
                // A null or unsuccessful response changes nothing except this flag.
                AutoDownloadManager.this.mInFlight = false;
            }

            @Override
            public void onExecutionTerminated(final BaseRequest<AutoDownloadApi.AutoDownloadResponse> request, final Throwable t, final boolean willRetry) {
                AutoDownloadManager.this.mInFlight = false;
            }
        });
    }

    /**
     * Disabling resets all auto-download state (pending check tasks, token, retry count and queued
     * entries) and marks no check as scheduled, a condition that shouldCheckForAutoDownloads
     * requires.
     */
    public void setAutoDownloadEnabled(boolean enabled) {
        AutoDownloadSettings.setAutoDownloadEnabled(enabled);
        if (enabled) {
            this.checkForAutoDownloads();
        }
        else {
            TuneIn.get().getTaskManager().cancelAll(TuneIn.get(), "CHECK_AUTO_DOWNLOAD");
            AutoDownloadSettings.setAutoDownloadToken(null);
            AutoDownloadSettings.setCheckAutoDownloadNotScheduled(true);
            AutoDownloadSettings.setAutoDownloadRetryCount(0);
            AutoDownloadQueue.getInstance().clear();
        }
    }

    public boolean shouldCheckForAutoDownloads() {
        // All three settings must hold: the feature is available, auto-download is enabled, and no
        // check is currently scheduled.
        return AutoDownloadSettings.getAutoDownloadFeatureAvailable() && AutoDownloadSettings.getAutoDownloadEnabled() && AutoDownloadSettings.getCheckAutoDownloadsNotScheduled();
    }

    public void startAutoDownloadServiceIfNecessary() {
        // The service is started only when the queue has a next entry, which costs one store read
        // on each call.
        if (AutoDownloadSettings.getAutoDownloadFeatureAvailable() && AutoDownloadSettings.getAutoDownloadEnabled() && AutoDownloadQueue.getInstance().getNext() != null) {
            TuneIn.get().startService(new Intent(TuneIn.get(), AutoDownloadService.class));
        }
    }
}
