/*
 * Reads, saves and deletes recently played entries through the repository content provider, and
 * sends an updateRecents broadcast inside the app after each change. saveRecent hands the item to
 * RecentsSaveService, which calls back into internalSaveRecent on its worker thread to write a
 * timestamped history row. Deletes run on an AsyncTask, while getRecents queries on the caller's
 * thread.
 */
package tunein.recents;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tunein.analytics.CrashReporter;
import tunein.library.repository.Repository;
import tunein.library.repository.RepositoryItem;
import tunein.library.repository.RepositoryProvider;

public class RecentsController {
    private final Context mContext;

    public RecentsController(Context context) {
        mContext = context;
    }

    /**
     * Runs the delete off the calling thread and broadcasts only after it returns, so receivers
     * reload data that already reflects the removal.
     */
    private void delete(Context context, final String selection, final String[] selectionArgs) {
        final ContentResolver cr = context.getContentResolver();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                cr.delete(RepositoryProvider.createUriRecents(mContext), selection, selectionArgs);
                publishUpdate();
                return null;
            }
        }.execute();
    }

    private void publishUpdate() {
        Intent intent = new Intent("updateRecents");
        // Setting the package keeps the broadcast from reaching other apps.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    private void safeInternalSaveRecent(RecentItem recentItem) {
        Repository repository = Repository.getInstance(mContext);
        RepositoryItem item = new RepositoryItem();
        item.setTitle(recentItem.getTitle());
        item.setSubtitle(recentItem.getSubtitle());
        item.setGuideId(recentItem.getGuideId());
        item.setLogoUrl(recentItem.getLogoUrl());
        // Stamps the entry with the current time as its last tuned moment.
        item.setLastTuned(new Date());
        repository.saveToHistory(item);
        publishUpdate();
    }

    public List<RecentItem> getRecents() {
        return getRecents(Integer.MAX_VALUE);
    }

    /**
     * Copies rows in cursor order until the rows run out or k items are collected. For example,
     * with five rows and k = 2, the check after the second add sees size 2, which is not below 2,
     * so it stops.
     */
    public List<RecentItem> getRecents(int k) {
        List<RecentItem> result = new ArrayList<RecentItem>();
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(
                    RepositoryProvider.createUriRecents(mContext),
                    null,
                    null,
                    null,
                    null
            );
            if (c != null && c.moveToFirst()) {
                do {
                    RecentItem recent = new RecentItem();
                    recent.setGuideId(c.getString(c.getColumnIndexOrThrow("guideId")));
                    recent.setLogoUrl(c.getString(c.getColumnIndexOrThrow("logoUrl")));
                    recent.setSubtitle(c.getString(c.getColumnIndexOrThrow("subtitle")));
                    recent.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                    result.add(recent);
                    if (c.moveToNext() && result.size() < k) {
                        continue;
                    } else {
                        break;
                    }
                } while (true);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Any exception from the save is logged and not rethrown, so a failed write does not reach the
     * calling service.
     */
    void internalSaveRecent(RecentItem item) {
        try {
            safeInternalSaveRecent(item);
        } catch (Exception e) {
            CrashReporter.logException("Error saving recent", e);
        }
    }

    public void removeAllRecents() {
        delete(mContext, "", null);
    }

    public void removeRecent(long id) {
        String idString = Long.toString(id);
        delete(mContext, "_id = ?", new String[]{ idString });
    }

    public void removeRecent(String guideId) {
        delete(mContext, "guideId = ?", new String[]{ guideId });
    }

    public void saveRecent(RecentItem item) {
        // Items with a null or empty guide id are dropped without saving.
        if (!TextUtils.isEmpty(item.getGuideId())) {
            Intent intent = new Intent(mContext, RecentsSaveService.class);
            // This extra key must match the one RecentsSaveService reads.
            intent.putExtra("recent", item);
            mContext.startService(intent);
        }
    }
}
