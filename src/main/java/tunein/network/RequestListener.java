/*
 * Maps the network provider's two callbacks onto onRequestSuccessful and onRequestError. Simple
 * goes one step further: it turns those into onSuccess and onError, with a VolleyError built from
 * the error message and a new RequestExecutionInfo. Simple makes the middle pair final, so
 * subclasses cannot bypass that conversion.
 */
package tunein.network;

import com.android.volley.VolleyError;

import tunein.base.network.INetworkProvider;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;

/**
 * A request observer told the parsed result, or the error.
 */
public interface RequestListener<T> extends INetworkProvider.INetworkProviderObserver<T> {
    void onRequestSuccessful(T response);

    void onRequestError(RequestError requestError);

    @Override
    default void onResponseSuccess(Response<T> response) {
        onRequestSuccessful(response.getResponseData());
    }

    @Override
    default void onResponseError(ErrorInfo errorInfo) {
        onRequestError(new RequestError(errorInfo));
    }

    /**
     * A RequestListener whose callbacks also get the execution info; override what is needed.
     */
    abstract class Simple<T> implements RequestListener<T> {
        /**
         * Empty by default, so a subclass that only handles errors can leave it out.
         */
        public void onSuccess(T response, RequestExecutionInfo requestExecutionInfo) {
        }

        public void onError(VolleyError error, RequestExecutionInfo requestExecutionInfo) {
        }

        @Override
        public final void onRequestSuccessful(T response) {
            onSuccess(response, new RequestExecutionInfo());
        }

        @Override
        public final void onRequestError(RequestError requestError) {
            // Only the error message reaches the VolleyError; the rest of the ErrorInfo is
            // dropped.
            onError(new VolleyError(requestError.getErrorInfo().getErrorMessage()), new RequestExecutionInfo());
        }
    }
}
