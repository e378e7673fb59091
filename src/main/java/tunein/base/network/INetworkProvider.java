/*
 * Declares how requests are handed to the network layer, either fire-and-forget or with an
 * observer that receives a typed response or error details, plus a hook for receiving per-request
 * timing metrics.
 */
package tunein.base.network;

import tunein.base.network.request.BaseRequest;
import tunein.base.network.request.volley.RequestMetrics;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;

/**
 * Through network provider its possible to execute request through network.
 */
public interface INetworkProvider {

    void executeRequest(BaseRequest request);

    <T> void executeRequest(BaseRequest<T> requestBuilder, INetworkProviderObserver<T> observer);

    /**
     * Gets the RequestMetrics that BasicRequest builds once delivery finishes.
     */
    interface IRequestMetricsObserver {
        void handleMetrics(RequestMetrics metrics);
    }

    interface INetworkProviderObserver<T> {
        public void onResponseSuccess(Response<T> response);
        public void onResponseError(ErrorInfo errorInfo);
    }
}
