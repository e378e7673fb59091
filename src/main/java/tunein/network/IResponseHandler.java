/*
 * Adapts the network provider's two callbacks to simpler ones. A success unwraps the parsed data.
 * An error's message is wrapped in a new VolleyError, so implementers see only Volley-style
 * failures.
 */
package tunein.network;

import com.android.volley.VolleyError;

import tunein.base.network.INetworkProvider;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;

/**
 * A request observer told the parsed result, or the network error.
 */
public interface IResponseHandler<T> extends INetworkProvider.INetworkProviderObserver<T> {
    void onNetworkError(VolleyError error);

    void onResponse(T response);

    @Override
    default void onResponseSuccess(Response<T> response) {
        onResponse(response.getResponseData());
    }

    @Override
    default void onResponseError(ErrorInfo errorInfo) {
        // Only the message is carried over; the error code in ErrorInfo is not passed on.
        onNetworkError(new VolleyError(errorInfo.getErrorMessage()));
    }
}
