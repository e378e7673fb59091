/*
 * Runs network requests through one shared Volley queue. executeRequest wraps each request's
 * parser in a ResponseHandler and attaches the global auth-failure observer, then the caller's
 * optional observer. It converts the request into a Volley request carrying the caller's tag and a
 * metrics observer, and enqueues it. getInstance lazily creates one application-wide instance
 * under a lock, and cancelRequests and clearCache act on that same queue.
 */
package tunein.network;

import android.content.Context;

import com.android.volley.RequestQueue;

import tunein.analytics.RequestMetricReporter;
import tunein.base.network.INetworkProvider;
import tunein.base.network.parser.NetworkResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.request.volley.BasicRequest;
import tunein.base.network.response.ResponseHandler;
import tunein.base.network.util.VolleyFactory;
import tunein.network.responseobserver.AuthenticationFailureObserver;

public class NetworkRequestExecutor implements INetworkProvider {
    private static final String LOG_TAG = NetworkRequestExecutor.class.getSimpleName();

    /**
     * One reporter shared by every request sent from any instance.
     */
    private static final RequestMetricReporter REQUEST_METRIC_REPORTER = new RequestMetricReporter();

    //Singleton Stuff
    private static final Object sLock = new Object();
    private static NetworkRequestExecutor sInstance = null;

    private final AuthenticationFailureObserver mAuthFailureObserver;
    private final RequestQueue mRequestQueue;

    /**
     * This public constructor builds a separate queue each time; getInstance is the path that
     * shares a single one.
     */
    public NetworkRequestExecutor(Context context) {
        mAuthFailureObserver = AuthenticationFailureObserver.getInstance();
        mRequestQueue = VolleyFactory.create(context,"volley-tunein-api",
                1572864);
    }

    private void addGlobalObserversToResponse(ResponseHandler responseHandler){
        addObserverToResponse(responseHandler, mAuthFailureObserver);
    }

    /**
     * A null handler or listener is ignored, which lets executeRequest(request) pass no listener;
     * the raw casts let observers of any type be added to the handler.
     */
    private void addObserverToResponse(ResponseHandler responseHandler, INetworkProviderObserver listener) {
        if (responseHandler == null || listener == null)
            return;

        @SuppressWarnings("unchecked")
        ResponseHandler<Object> objectHandler = (ResponseHandler)responseHandler;
        @SuppressWarnings("unchecked")
        INetworkProviderObserver<Object> objectListener = (INetworkProviderObserver)listener;

        objectHandler.addObserver(objectListener);
    }

    private void attachMetricsObservers(BasicRequest request){
        request.addMetricsObserver(REQUEST_METRIC_REPORTER);
    }

    /**
     * Cancels every queued request whose tag equals the argument; executeRequest sets each tag
     * from the BaseRequest.
     */
    public void cancelRequests(Object tag){
        mRequestQueue.cancelAll(tag);
    }

    public void clearCache() {
        mRequestQueue.getCache().clear();
    }

    /**
     * Keeps only the application context so the singleton does not hold an activity; once created,
     * later calls ignore their context argument.
     */
    public static NetworkRequestExecutor getInstance(final Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new NetworkRequestExecutor(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> NetworkResponseParser<T> getResponseParser(BaseRequest<T> request) {
        return request.getResponseParser();
    }

    @Override
    public void executeRequest(BaseRequest request) {
        executeRequest(request, null);
    }

    @Override
    public <T> void executeRequest(BaseRequest<T> request, INetworkProviderObserver<T> listener)
             {
        // A null request fails with a RuntimeException before anything is built or queued.
        if(!isRequestValid(request))
            throw new RuntimeException("Invalid request");

        ResponseHandler<T> responseHandler = new ResponseHandler(getResponseParser(request));

        // Global observers are added before the caller's listener, so they are registered first on
        // the handler.
        addGlobalObserversToResponse(responseHandler);

        addObserverToResponse(responseHandler, listener);

        BasicRequest volleyRequest = request.createVolleyRequest(responseHandler);
        // This tag is what cancelRequests matches on.
        volleyRequest.setTag(request.getTag());

        attachMetricsObservers(volleyRequest);

        setupDebug(responseHandler, request, volleyRequest);

        //kick it over to volley
        mRequestQueue.add(volleyRequest);
    }

    private <T> void setupDebug(ResponseHandler<T> responseHandler, final BaseRequest<T> request, BasicRequest<T> volleyRequest) {
    }

    private boolean isRequestValid(BaseRequest request){
        return request != null;
    }

}
