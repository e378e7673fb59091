/*
 * Implements java.net.CookieStore on top of the cookie content provider, turning each HttpCookie
 * into a Cookie row and back. Reads query either by the uri's normalized second-level domain or
 * the whole table. getCookiesFromCursor then rebuilds HttpCookies, deletes rows that are discarded
 * or expired, and keeps the rest that pass isDomainMatch for the request uri. Writes go through
 * ContentResolver insert and delete, so replacement on a repeated name and domain comes from the
 * table definition. No cookie state is held in memory; each call goes to the provider.
 */
package tunein.network.cookies;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import tunein.analytics.CrashReporter;
import tunein.log.LogHelper;

public class ContentProviderCookieStore implements CookieStore {
    private static final String LOG_TAG = LogHelper.getTag(ContentProviderCookieStore.class);
    private final Context mAppContext;

    public ContentProviderCookieStore(Context applicationContext) {
        mAppContext = applicationContext;
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        LogHelper.d(LOG_TAG, "Adding cookie for uri %s %s", uri, cookie);
        ContentResolver contentResolver = mAppContext.getContentResolver();

        Cookie serverCookie = new Cookie(uri, cookie);

        // The table is unique on name and domain with replace on conflict, so adding a cookie
        // whose name and domain match a stored row replaces that row.
        contentResolver.insert(serverCookie.getContentUri(), serverCookie.getContentValues());
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        ContentResolver contentResolver = mAppContext.getContentResolver();
        Cookie cookie = new Cookie(uri, new HttpCookie("temp", "temp"));
        String[] projection = Cookie.PROJECTION;

        String secondLevelDomain = cookie.getNormalizedDomain();
        // A missing normalized domain is queried as "", the same value getContentValues stores in
        // that case.
        if (secondLevelDomain == null) {
            secondLevelDomain = "";
        }

        ArrayList<HttpCookie> foundCookies = new ArrayList<>();
        ArrayList<Cookie> cookies = new ArrayList<>();

        // Any failure in the query or in parsing is caught, and whatever was collected so far
        // (possibly nothing) is returned. It is sent to CrashReporter only when shouldReportFor
        // accepts the uri.
        try {
            // Find all the cookies for this second level domain so that we can enforce the rules below.
            Cursor cursor = contentResolver.query(
                                new Cookie().getContentUri(),
                                projection,
                                Cookie.Columns.SECOND_LEVEL_DOMAIN + "=?",
                                new String[]{secondLevelDomain},
                                null);
            getCookiesFromCursor(foundCookies, cookies, cursor, uri);
        }
        catch (Throwable t) {
            if (shouldReportFor(uri)) {
                CrashReporter.logException("Failed to retrieve cookies for " + uri, t);
            }
        }

        return foundCookies;
    }

    @Override
    public List<HttpCookie> getCookies() {
        ContentResolver contentResolver = mAppContext.getContentResolver();
        String[] projection = Cookie.PROJECTION;

        ArrayList<HttpCookie> cookiesToReturn = new ArrayList<>();
        // A null uri skips the domain filter, so every live cookie in the table is returned.
        // Expired and discarded rows are still deleted as a side effect.
        getCookiesFromCursor(cookiesToReturn, new ArrayList<Cookie>(), contentResolver.query(new Cookie().getContentUri(), projection, null, null, null), null);
        return cookiesToReturn;
    }

    @Override
    public List<URI> getURIs() {
        ContentResolver contentResolver = mAppContext.getContentResolver();
        String[] projection = Cookie.PROJECTION;
        ArrayList<HttpCookie> cookiesToReturn = new ArrayList<>();
        ArrayList<Cookie> cookiesFound = new ArrayList<>();
        // Only the Cookie rows are needed to rebuild uris; the HttpCookie list is ignored.
        getCookiesFromCursor(cookiesToReturn, cookiesFound, contentResolver.query(new Cookie().getContentUri(), projection, null, null, null), null);

        // The set removes duplicates, e.g. two cookies with the same scheme, domain and path yield
        // one uri. Rows whose uri cannot be built are skipped.
        Set<URI> uriSet = new HashSet<>();
        for (Cookie cookie : cookiesFound) {
            URI uri = cookie.getUri();
            if (uri != null) {
                uriSet.add(uri);
            }
        }

        return new ArrayList<>(uriSet);
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        ContentResolver cr = mAppContext.getContentResolver();

        Cookie tmpCookie = new Cookie(uri, cookie);
        String domain = tmpCookie.getNormalizedDomain();
        String name = cookie.getName();
        if (domain == null) {
            domain = "";
        }

        if (name == null) {
            name = "";
        }

        ArrayList<HttpCookie> cookiesToReturn = new ArrayList<>();
        ArrayList<Cookie> cookies = new ArrayList<>();
        // Candidates share both the second-level domain and the cookie name. getCookiesFromCursor
        // then keeps only those whose domain matches the uri, and each kept row is deleted by id.
        Cursor cursor = cr.query(new Cookie().getContentUri(), Cookie.PROJECTION, Cookie.Columns.SECOND_LEVEL_DOMAIN + "=? AND " + Cookie.Columns.NAME + "=?", new String[]{domain, name}, null);
        getCookiesFromCursor(cookiesToReturn, cookies, cursor, uri);
        for (Cookie tmpCookieToRemove : cookies) {
            delete(tmpCookieToRemove);
        }

        // True only if at least one live matching row was deleted. Expired rows pruned during the
        // read do not count.
        if (cookies.isEmpty()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean removeAll() {
        ContentResolver contentResolver = mAppContext.getContentResolver();
        // Deletes every row because there is no selection. Returns false when the table was
        // already empty.
        if (contentResolver.delete(new Cookie().getContentUri(), null, null) > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * A two-label host gains a leading dot so it equals the stored domain form, e.g. abc.com
     * becomes .abc.com. Hosts with any other label count are returned unchanged.
     */
    private String getHostStringFromUri(URI uri) {
        String host = uri.getHost();
        if (!TextUtils.isEmpty(uri.getHost())) {
            String[] domainParts = uri.getHost().split("\\.");
            if (domainParts.length == 2) {
                host = "." + domainParts[0] + "." + domainParts[1];
            }
        }
        return host;
    }

    /**
     * Fills cookiesToReturn and cookiesFound in step, so index i in both lists refers to the same
     * row. A null cursor leaves both lists untouched.
     */
    private void getCookiesFromCursor(ArrayList<HttpCookie> cookiesToReturn, ArrayList<Cookie> cookiesFound, Cursor cursor, URI uri) {
        ArrayList<Cookie> cookiesToRemove = new ArrayList<>();
        if (cursor != null) {
            try {
                DateTime now = DateTime.now();
                while (cursor.moveToNext()) {
                    Cookie tmpCookie = new Cookie(cursor);
                    HttpCookie httpCookie = new HttpCookie(tmpCookie.mName, tmpCookie.mValue);
                    httpCookie.setComment(tmpCookie.mComment);
                    httpCookie.setCommentURL(tmpCookie.mCommentUrl);
                    httpCookie.setDiscard(tmpCookie.mDiscard);
                    httpCookie.setDomain(tmpCookie.mDomain);
                    // Max age is the remaining lifetime in whole seconds from now to the stored
                    // expiry, e.g. an expiry 90 seconds ahead gives 90.
                    httpCookie.setMaxAge(Seconds.secondsBetween(now, tmpCookie.mExpirationDate).getSeconds());
                    httpCookie.setPath(tmpCookie.mPath);
                    httpCookie.setPortlist(tmpCookie.mPortList);
                    httpCookie.setSecure(tmpCookie.mSecure);
                    httpCookie.setVersion(tmpCookie.mVersion);

                    // Prune discarded and expired cookies.
                    if (httpCookie.getDiscard() || tmpCookie.mExpirationDate.isBefore(now)) {
                        // Pruned rows are neither returned nor checked against the domain.
                        cookiesToRemove.add(tmpCookie);
                    }
                    else {
                        // If the domain matches and this is not an expired cookie return it.
                        if (uri == null || isDomainMatch(uri, tmpCookie.mDomain)) {
                            // A null uri means no domain filtering, as used by getCookies and
                            // getURIs.
                            cookiesToReturn.add(httpCookie);
                            cookiesFound.add(tmpCookie);
                        }
                    }
                }
            }
            finally {
                // Closing in finally releases the cursor even if building a cookie throws.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

            // Pruning deletes run only after the cursor is closed and the whole read has
            // succeeded. If the loop throws, nothing is deleted.
            for (Cookie cookieToRemove : cookiesToRemove) {
                delete(cookieToRemove);
            }
        }
    }

    /**
     * A case-insensitive exact match of the adjusted host and the cookie domain succeeds at once.
     * Otherwise the label walk below decides.
     */
    private boolean isDomainMatch(URI uri, String cookieDomain) {
        String host = getHostStringFromUri(uri);
        if (!host.equalsIgnoreCase(cookieDomain)) {
            // Compare the domain labels from the right; empty labels (leading dots) are skipped
            // and extra labels on the uri side are ignored, e.g.:
            // uri abc.com cookie .abc.com == true
            // uri abc.com cookie abc.com == true
            // uri c.a.abc.com cookie a.abc.com == true
            // uri a.abc.com cookie c.a.abc.com == false
            // This is not a complete cookie domain matching algorithm.
            String[] uriSplit = host.split("\\.");
            String[] cookieSplit = cookieDomain.split("\\.");
            int i = uriSplit.length - 1;
            int j = cookieSplit.length - 1;
            // Both indices step left together, and the loop ends when either side runs out of
            // labels.
            for (; i >= 0 && j >= 0; --i, --j) {
                String currentUriString = uriSplit[i];
                String currentCookieString = cookieSplit[j];
                if (currentUriString.isEmpty() || currentCookieString.isEmpty()) {
                    continue;
                }

                if (!currentUriString.equalsIgnoreCase(currentCookieString)) {
                    return false;
                }
            }

            // Any labels of the cookie domain left over are not part of the uri host.
            for (; j >= 0; --j) {
                // For example, uri host a.abc.com with cookie domain c.a.abc.com leaves the label
                // c unmatched, so the match fails.
                if (!cookieSplit[j].isEmpty()) {
                    return false;
                }
            }
        }

        return true;
    }

    private void delete(Cookie cookie) {
        // Only rows read from the store have an id above zero. Cookies built from an HttpCookie
        // keep id 0 and are skipped.
        if (cookie != null && cookie.mId > 0) {
            ContentResolver contentResolver = mAppContext.getContentResolver();
            contentResolver.delete(new Cookie().getContentUri(), Cookie.Columns._ID + "=?", new String[]{String.valueOf(cookie.mId)});
        }
    }

    /**
     * Returns true when the uri or its host is null. Otherwise it is true only when the host ends
     * with one of two fixed domain suffixes.
     */
    static boolean shouldReportFor(URI uri) {
        boolean result = true;
        if (uri != null) {
            String hostString = uri.getHost();
            if (hostString != null) {
                result = hostString.endsWith("beltadex.com") || hostString.endsWith("radiotime.com");
            }
        }

        return result;
    }
}
