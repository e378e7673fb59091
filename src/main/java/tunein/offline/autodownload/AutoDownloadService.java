package tunein.offline.autodownload;

import android.app.IntentService;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tunein.base.network.request.BaseRequest;
import tunein.log.LogHelper;
import tunein.network.NetworkRequestExecutor;
import tunein.network.RequestError;
import tunein.network.RequestListener;
import tunein.offline.DownloadApi;
import tunein.offline.OfflineDownloadManager;
import tunein.offline.OfflineMetadataStore;
import tunein.offline.OfflineProgram;
import tunein.offline.OfflineTopic;
import tunein.settings.AutoDownloadSettings;

/**
 * Works through the auto-download queue: fetches each entry's download details and hands the file
 * to the offline download manager, honouring expiry and retries.
 */
public class AutoDownloadService extends IntentService {
    private static final String LOG_TAG = LogHelper.getTag(AutoDownloadService.class);
    private static final long REQUEST_TIMEOUT_SECONDS = 60;

    public AutoDownloadService() {
        super("AutoDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AutoDownloadQueue queue = AutoDownloadQueue.getInstance();
        AutoDownloadQueueEntry entry;
        while ((entry = queue.getNext()) != null) {
            long now = System.currentTimeMillis();
            // The queue comes in retry-time order, so the rest waits too; the next check starts
            // the service again.
            if (entry.getRetryTime() > now) {
                return;
            }
            queue.remove(entry.getTopicId());
            // Expired entries and topics already stored (downloaded or downloading) are dropped.
            if (entry.getExpirationTime() < now
                    || OfflineDownloadManager.getInstance().getDownloadStatus(entry.getTopicId()) != -1) {
                continue;
            }
            DownloadApi.DownloadResponse response = fetchDownloadInfo(entry);
            if (response == null) {
                retryLater(queue, entry, now);
                continue;
            }
            OfflineTopic topic = OfflineTopic.topicFromDownloadResponse(response, false);
            OfflineProgram program = OfflineProgram.fromDownloadResponse(response);
            if (OfflineDownloadManager.getInstance().download(topic, program) >= 0) {
                removeTopicsBeyondRetained(program.getProgramId());
            }
        }
    }

    /** Asks the download API for the entry's topic and waits for the answer; null on failure. */
    private DownloadApi.DownloadResponse fetchDownloadInfo(AutoDownloadQueueEntry entry) {
        BaseRequest<DownloadApi.DownloadResponse> request = DownloadApi.buildDownloadRequest(entry);
        if (request == null) {
            return null;
        }
        final CountDownLatch done = new CountDownLatch(1);
        final DownloadApi.DownloadResponse[] result = new DownloadApi.DownloadResponse[1];
        NetworkRequestExecutor.getInstance(this).executeRequest(request, new RequestListener<DownloadApi.DownloadResponse>() {
            @Override
            public void onRequestSuccessful(DownloadApi.DownloadResponse response) {
                result[0] = response;
                done.countDown();
            }

            @Override
            public void onRequestError(RequestError requestError) {
                LogHelper.e(LOG_TAG, "Download info failed for " + entry.getTopicId());
                done.countDown();
            }
        });
        try {
            done.await(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /** Queues the entry again after the retry interval, unless it has used up its retries. */
    private void retryLater(AutoDownloadQueue queue, AutoDownloadQueueEntry entry, long now) {
        if (entry.getRetryCount() >= AutoDownloadSettings.getAutoDownloadMaxRetryCount()) {
            return;
        }
        entry.setRetryCount(entry.getRetryCount() + 1);
        entry.setRetryTime(now + 1000L * AutoDownloadSettings.getAutoDownloadRetryIntervalInSeconds());
        queue.put(entry);
    }

    /** Deletes the program's older auto-downloaded topics beyond the number to retain. */
    private void removeTopicsBeyondRetained(String programId) {
        List<OfflineTopic> topics = OfflineMetadataStore.getInstance().getAutoDownloadedTopicsForProgram(this, programId);
        int retained = AutoDownloadSettings.getAutoDownloadRetainedTopicsPerProgram();
        if (topics == null) {
            return;
        }
        // Newest first (highest sort key), so the ones after the retained count go.
        for (int i = retained; i < topics.size(); i++) {
            OfflineDownloadManager.getInstance().delete(topics.get(i).getTopicId());
        }
    }
}
