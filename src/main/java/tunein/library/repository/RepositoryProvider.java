/*
 * Exposes the recent-tunes history as a read-and-delete content provider at a single URI under a
 * package-based authority. onCreate builds the static URI matcher and obtains the shared
 * Repository; query and delete are routed through that matcher. Queries register the URI for
 * notifications, and the repository and delete both signal that URI, so observers reload after
 * each save or removal. Insert and update are refused.
 */
package tunein.library.repository;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import tunein.log.LogHelper;

/** A provider of {@link RepositoryItem}. */
public class RepositoryProvider extends ContentProvider {
    private static final String LOG_TAG = LogHelper.getTag(RepositoryProvider.class);

    private static final int BROWSE_RECENTS = 1;

    private static UriMatcher mUriMatcher;

    private Repository mRepository;

    /**
     * The authority depends on the package name, so builds with different package names get
     * distinct authorities.
     */
    private static String getAuthority(Context ctx) {
        return ctx.getPackageName() + ".repositoryprovider";
    }

    public static Uri createUriRecents(Context ctx) {
        return Uri.parse("content://" + getAuthority(ctx) + "/browse/recent");
    }

    /**
     * Replaces the static matcher. query, getType and delete use it, so it must run before any of
     * them.
     */
    static void initAuth(Context ctx) {
        String auth = getAuthority(ctx);

        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(auth, "browse/recent", BROWSE_RECENTS);
    }

    /**
     * Availability is reported by the repository. Its isAvailable currently returns true in every
     * case.
     */
    @Override
    public boolean onCreate() {
        initAuth(getContext());
        mRepository = Repository.getInstance(getContext());
        return mRepository.isAvailable();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (mUriMatcher.match(uri)) {
            case BROWSE_RECENTS:
                Cursor c = queryRecents();
                if (c != null) {
                    // Setting the notification URI lets this cursor react to the notifyChange
                    // calls made in saveToHistory and delete.
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                }
                return c;
            default:
                throw new IllegalArgumentException("Unsupported uri [" + uri + "]");
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case BROWSE_RECENTS:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.tunein.player.recent";
            default:
                throw new IllegalArgumentException("Unsupported uri [" + uri + "]");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes arrive only through Repository.saveToHistory, so provider inserts throw for every
        // URI.
        throw new IllegalArgumentException("Unsupported uri [" + uri + "]");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unsupported uri [" + uri + "]");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch(mUriMatcher.match(uri)) {
            case BROWSE_RECENTS:
                int res = mRepository.removeHistory(selection, selectionArgs);
                // Notification is sent even when no rows were deleted.
                getContext().getContentResolver().notifyChange(uri, null);
                return res;
            default:
                throw new IllegalArgumentException("Unsupported uri [" + uri + "]");
        }
    }

    /**
     * Returns whatever findAllHistory gives, including null when no database could be opened.
     */
    private Cursor queryRecents() {
        Cursor recentsCursor = mRepository.findAllHistory();

        // FIXME: Cursor can be null in case of SQLiteException

        return recentsCursor;
    }
}
