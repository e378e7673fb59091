/*
 * Fans network outcomes out to registered observers. Volley calls onErrorResponse on failure,
 * which reduces the error to an HTTP status code and a generalized message, while onResponse wraps
 * an already parsed result with its cache expiry. Observers are called in the order they were
 * added, and an observer that throws is reported to the crash reporter so the later ones are still
 * notified. The parser is only held and handed out here, never invoked.
 */
package tunein.base.network.response;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import tunein.analytics.CrashReporter;
import tunein.base.network.INetworkProvider;
import tunein.base.network.parser.NetworkResponseParser;

import utility.StringUtils;

public class ResponseHandler<T> implements com.android.volley.Response.ErrorListener {

    private static final String LOG_TAG = ResponseHandler.class.getSimpleName();

    private final NetworkResponseParser<T> mResponseParser;
    private final List<INetworkProvider.INetworkProviderObserver> mObservers;

    public ResponseHandler(NetworkResponseParser<T> responseParser) {
        mResponseParser = responseParser;
        // Initial capacity of two; the list grows if more observers are added.
        this.mObservers = new ArrayList<INetworkProvider.INetworkProviderObserver>(2);
    }

    private void notifyObserversOfError(ErrorInfo errorInfo) {
        for (INetworkProvider.INetworkProviderObserver listener : mObservers) {
            try {
                listener.onResponseError(errorInfo);
            } catch (Throwable e) {
                CrashReporter.logException(e);
            }
        }
    }

    public void addObserver(INetworkProvider.INetworkProviderObserver listener) {
        mObservers.add(listener);
    }

    public NetworkResponseParser getResponseParser() {
        return mResponseParser;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Stays 0 when Volley received no HTTP response at all, such as when no connection could
        // be made, so observers then see 0 rather than a real status.
        int statusCode = 0;
        if (volleyError.networkResponse != null) {
            statusCode = volleyError.networkResponse.statusCode;
        }
        notifyObserversOfError(new ErrorInfo(statusCode, StringUtils.generalizeNetworkErrorMessage(volleyError.toString())));
    }

    /**
     * Final, so subclasses cannot change how results reach observers.
     */
    public final void onResponse(T result, long cacheExpirationTime) {
        Response<T> response = new Response<T>(result, cacheExpirationTime);
        for (INetworkProvider.INetworkProviderObserver listener : mObservers) {
            try {
                listener.onResponseSuccess(response);
            } catch (Throwable ex) {
                CrashReporter.logException(ex);
            }
        }
    }
}
