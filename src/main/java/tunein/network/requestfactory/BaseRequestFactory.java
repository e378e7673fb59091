/*
 * Provides shared URL building for request factories. An endpoint, an optional extra path segment
 * and query parameters are added to the FM base URL, and the result is run through
 * Opml.getCorrectUrlImpl. The two buildUri overloads pass a null path and, for the first, null
 * parameters.
 */
package tunein.network.requestfactory;

import android.net.Uri;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import tunein.library.common.Globals;
import tunein.library.opml.Opml;

public class BaseRequestFactory {
    protected final Uri buildUri(String endpoint) {
        return buildUri(endpoint, null);
    }

    protected final Uri buildUri(String endpoint, SimpleArrayMap<String, String> queryParams) {
        return buildUriWithPath(endpoint, null, queryParams);
    }

    protected final Uri buildUriWithPath(String endpoint, String path, SimpleArrayMap<String, String> queryParams) {
        Uri uri = Uri.parse(Globals.getFMBaseURL());

        Uri.Builder builder = uri.buildUpon();

        // appendEncodedPath keeps slashes, so an endpoint like "profiles/me/activities" becomes
        // several segments. The optional path goes through appendPath and is encoded as a single
        // segment.
        builder.appendEncodedPath(endpoint);

        if (!TextUtils.isEmpty(path)) {
            builder.appendPath(path);
        }

        // Parameters are added in SimpleArrayMap index order, which follows key hashes rather than
        // insertion order.
        if (queryParams != null) {
            for (int i = 0; i < queryParams.size(); ++i) {
                String key = queryParams.keyAt(i);
                String value = queryParams.get(key);
                builder.appendQueryParameter(key, value);
            }
        }

        // The generated URL will include the correct OPML base url
        String opmlFormatString = Opml.getCorrectUrlImpl(builder.toString(), false, false);
        return Uri.parse(opmlFormatString);
    }
}
