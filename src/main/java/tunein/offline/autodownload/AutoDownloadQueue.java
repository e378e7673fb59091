/*
 * Wraps the queue store in a lazily created singleton, passing the application object from
 * TuneIn.get() to each store call.
 */
package tunein.offline.autodownload;

import android.support.annotation.Nullable;

import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

public class AutoDownloadQueue {
    private static final String LOG_TAG;
    private static AutoDownloadQueue sInstance;
    private AutoDownloadQueueStore mStore;

    static {
        LOG_TAG = AutoDownloadQueue.class.getSimpleName();
        AutoDownloadQueue.sInstance = null;
    }

    private AutoDownloadQueue() {
        this.mStore = AutoDownloadQueueStore.getInstance();
    }

    public static AutoDownloadQueue getInstance() {
        if (AutoDownloadQueue.sInstance == null) {
            AutoDownloadQueue.sInstance = new AutoDownloadQueue();
        }
        return AutoDownloadQueue.sInstance;
    }

    public void clear() {
        this.mStore.removeAllAutoDownloadQueueEntries(TuneIn.get());
    }

    @Nullable
    public AutoDownloadQueueEntry getNext() {
        return this.mStore.getNextAutoDownloadQueueEntry(TuneIn.get());
    }

    public void put(AutoDownloadQueueEntry entry) {
        // Entries with a null topic id are logged and dropped rather than stored; an empty string
        // still passes this check.
        if (entry.getTopicId() == null) {
            LogHelper.e(AutoDownloadQueue.LOG_TAG, "Could not save auto download queue item due to null topic id.");
            return;
        }
        this.mStore.putAutoDownloadQueueEntry(TuneIn.get(), entry);
    }

    public void remove(String topicId) {
        this.mStore.removeAutoDownloadQueueEntry(TuneIn.get(), topicId);
    }
}
