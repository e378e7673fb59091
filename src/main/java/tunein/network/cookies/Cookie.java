/*
 * Holds one cookie and converts it between an HttpCookie, a ContentValues row for insert, and a
 * Cursor row read back. It also defines the table schema, column names and content uri that the
 * provider and the store share. The HttpCookie constructor turns max age into an absolute expiry
 * and derives the normalized two-label domain used as the lookup key. fromCursor restores both
 * values from a stored row.
 */
package tunein.network.cookies;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;

import org.joda.time.DateTime;

import tunein.base.model.IContentProviderModel;

public class Cookie implements IContentProviderModel {
    private static final String PATH = "cookies";
    /**
     * Built from the provider's authority prefix plus the cookies path.
     */
    private static final Uri CONTENT_URI = Uri.parse(CookieContentProvider.CONTENT_AUTHORITY_SLASH + PATH);
    public static final String TABLE_NAME = "cookie";
    public static final String MEDIA_TYPE = CookieContentProvider.MEDIA_AUTHORITY_SLASH + PATH;
    /**
     * The unique constraint on name and domain with ON CONFLICT REPLACE turns an insert of an
     * existing pair into a replacement of that row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Columns.NAME + " TEXT NOT NULL, "
            + Columns.VALUE + " TEXT, "
            + Columns.COMMENT + " TEXT, "
            + Columns.COMMENT_URL + " TEXT, "
            + Columns.DISCARD + " INTEGER, "
            + Columns.DOMAIN + " TEXT, "
            + Columns.SECOND_LEVEL_DOMAIN + " TEXT, "
            + Columns.EXPIRATION_DATE + " INTEGER, "
            + Columns.PATH + " TEXT, "
            + Columns.PORT + " TEXT, "
            + Columns.SECURE + " INTEGER, "
            + Columns.VERSION + " INTEGER, "
            + "UNIQUE (" + Columns.NAME + ", " + Columns.DOMAIN + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Lists every column that fromCursor reads. A projection missing one of them makes
     * getColumnIndexOrThrow throw.
     */
    public static final String[] PROJECTION = new String[]{Columns._ID, Columns.NAME, Columns.VALUE, Columns.COMMENT, Columns.COMMENT_URL, Columns.DISCARD,
            Columns.DOMAIN, Columns.SECOND_LEVEL_DOMAIN, Columns.PATH, Columns.PORT, Columns.SECURE, Columns.VERSION, Columns.EXPIRATION_DATE};
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * Row id. It stays 0 for cookies not read from the table.
     */
    long mId;
    String mName;
    String mValue;
    String mComment;
    String mCommentUrl;
    boolean mDiscard;
    String mDomain;
    DateTime mExpirationDate;
    String mPath;
    String mPortList;
    boolean mSecure;
    int mVersion;

    /**
     * The last two domain labels with a leading dot. It is stored in the second-level domain
     * column and used as the query key.
     */
    String mNormalizedDomain;

    public Cookie() {
    }

    public Cookie(Cursor cursor) {
        fromCursor(cursor);
    }

    public Cookie(URI uri, HttpCookie httpCookie) {
        mName = httpCookie.getName();
        mValue = httpCookie.getValue();
        mComment = httpCookie.getComment();
        mCommentUrl = httpCookie.getCommentURL();
        mDiscard = httpCookie.getDiscard();
        mDomain = httpCookie.getDomain();
        // The expiry starts at the moment of construction.
        mExpirationDate = new DateTime();
        // A session cookie (max age -1) has no expiry: it is kept until removed.
        long maxAge = httpCookie.getMaxAge() < 0 ? Integer.MAX_VALUE : httpCookie.getMaxAge();
        // A max age of 0 leaves the expiry at creation time, so the next read finds it before now
        // and prunes it. A max age of 3600 gives now plus one hour, and a session cookie (-1) gets
        // Integer.MAX_VALUE seconds.
        if (maxAge > 0) {
            // joda-time uses an int for seconds add...
            mExpirationDate = mExpirationDate.plusSeconds((int)(maxAge > Integer.MAX_VALUE ? Integer.MAX_VALUE : maxAge));
        }

        mPath = httpCookie.getPath();
        mPortList = httpCookie.getPortlist();
        mSecure = httpCookie.getSecure();
        mVersion = httpCookie.getVersion();

        if (TextUtils.isEmpty(mDomain) && uri != null && uri.getHost() != null) {
            // Cookie has no domain; take the host and path from the uri.
            mDomain = uri.getHost();
            // The uri's path replaces any path the cookie carried.
            mPath = uri.getPath();
        }

        if (!TextUtils.isEmpty(mDomain)) {
            String[] hostParts = mDomain.split("\\.");
            if (hostParts.length > 2) {
                mNormalizedDomain = "." + hostParts[hostParts.length - 2] + "." + hostParts[hostParts.length - 1];
            }
            else {
                if (!mDomain.startsWith(".")) {
                    mDomain = "." + mDomain;
                }

                mNormalizedDomain = mDomain;
            }
        }
    }

    public void fromCursor(Cursor cursor) {
        // Booleans are read back as true only for 1, matching how getContentValues writes them.
        // The expiry is stored as epoch milliseconds.
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(Columns._ID));
        mName = cursor.getString(cursor.getColumnIndexOrThrow(Columns.NAME));
        mValue = cursor.getString(cursor.getColumnIndexOrThrow(Columns.VALUE));
        mComment = cursor.getString(cursor.getColumnIndexOrThrow(Columns.COMMENT));
        mCommentUrl = cursor.getString(cursor.getColumnIndexOrThrow(Columns.COMMENT_URL));
        mDiscard = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.DISCARD)) == 1;
        mDomain = cursor.getString(cursor.getColumnIndexOrThrow(Columns.DOMAIN));
        mNormalizedDomain = cursor.getString(cursor.getColumnIndexOrThrow(Columns.SECOND_LEVEL_DOMAIN));
        long exDate = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.EXPIRATION_DATE));
        mExpirationDate = new DateTime(exDate);
        mPath = cursor.getString(cursor.getColumnIndexOrThrow(Columns.PATH));
        mPortList = cursor.getString(cursor.getColumnIndexOrThrow(Columns.PORT));
        mSecure = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.SECURE)) == 1;
        mVersion = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.VERSION));
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public Uri getContentUri(String query) {
        // This variant always throws; only the no-argument getContentUri is usable.
        throw new RuntimeException("Not Implemented");
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The name falls back to "" since its column is NOT NULL. A null second-level domain is
        // stored as "", the same value the store queries for a missing one.
        values.put(Columns.NAME, mName == null ? "" : mName);
        values.put(Columns.VALUE, mValue);
        values.put(Columns.COMMENT, mComment);
        values.put(Columns.COMMENT_URL, mCommentUrl);
        values.put(Columns.DISCARD, mDiscard ? 1 : 0);
        values.put(Columns.DOMAIN, mDomain == null ? "" : mDomain);
        values.put(Columns.SECOND_LEVEL_DOMAIN, mNormalizedDomain == null ? "" : mNormalizedDomain);
        values.put(Columns.EXPIRATION_DATE, mExpirationDate.getMillis());
        values.put(Columns.PATH, mPath);
        values.put(Columns.PORT, mPortList);
        values.put(Columns.SECURE, mSecure ? 1 : 0);
        values.put(Columns.VERSION, mVersion);
        return values;
    }

    public String getId() {
        return String.valueOf(mId);
    }

    public String getNormalizedDomain() {
        return mNormalizedDomain;
    }

    /**
     * The scheme follows the secure flag. Returns null when the parts cannot form a uri, and
     * getURIs skips those.
     */
    public URI getUri() {
        URI uri = null;
        try {
            uri = new URI(mSecure ? "https" : "http", mDomain, mPath, null, null);
        }
        catch (URISyntaxException ex) {
            ex.printStackTrace();
        }
        return uri;
    }

    public static class Columns {
        public static final String _ID = "_id";
        public static final String NAME = "name";
        public static final String VALUE = "value";
        public static final String COMMENT = "comment";
        public static final String COMMENT_URL = "comment_url";
        public static final String DISCARD = "discard";
        public static final String DOMAIN = "domain";
        public static final String SECOND_LEVEL_DOMAIN = "second_level_domain";
        public static final String PATH = "path";
        public static final String PORT = "port";
        public static final String SECURE = "secure";
        public static final String VERSION = "version";
        /**
         * This string is the column name used in CREATE_TABLE and in every query, so always refer
         * to it through this constant.
         */
        public static final String EXPIRATION_DATE = "experation_date";
    }
}
