package tunein.offline.autodownload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads and writes auto-download queue entries through AutoDownloadContentProvider, one row per
 * topic id.
 */
public class AutoDownloadQueueStore {
    private static AutoDownloadQueueStore sInstance;

    private AutoDownloadQueueStore() {
    }

    public static AutoDownloadQueueStore getInstance() {
        if (sInstance == null) {
            sInstance = new AutoDownloadQueueStore();
        }
        return sInstance;
    }

    /** The entry to download next: the one with the earliest retry time, oldest first; null when empty. */
    public AutoDownloadQueueEntry getNextAutoDownloadQueueEntry(Context context) {
        Cursor cursor = context.getContentResolver().query(AutoDownloadContentProvider.buildContentUriQueueEntries(), null, null, null, "retry_time ASC, _id ASC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? AutoDownloadQueueEntry.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Inserts the entry, or replaces the stored entry with the same topic id. */
    public void putAutoDownloadQueueEntry(Context context, AutoDownloadQueueEntry entry) {
        ContentResolver resolver = context.getContentResolver();
        Uri entryUri = AutoDownloadContentProvider.buildContentUriQueueEntry(entry.getTopicId());
        if (resolver.update(entryUri, entry.getContentValues(), null, null) <= 0) {
            resolver.insert(AutoDownloadContentProvider.buildContentUriQueueEntries(), entry.getContentValues());
        }
    }

    public int removeAllAutoDownloadQueueEntries(Context context) {
        return context.getContentResolver().delete(AutoDownloadContentProvider.buildContentUriQueueEntries(), null, null);
    }

    public int removeAutoDownloadQueueEntry(Context context, String topicId) {
        return context.getContentResolver().delete(AutoDownloadContentProvider.buildContentUriQueueEntry(topicId), null, null);
    }
}
