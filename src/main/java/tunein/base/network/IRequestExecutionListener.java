package tunein.base.network;

import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.NetworkResponse;
import tunein.base.network.response.Response;

/**
 * A request observer told how the request's execution ended: with a result, expired (to be tried
 * again later), or terminated by an error. The request itself is not known here and is passed
 * as null.
 */
public interface IRequestExecutionListener<T> extends INetworkProvider.INetworkProviderObserver<T> {
    void onExecutionExpired(BaseRequest<T> request, AlarmExpiredException ex);

    void onExecutionSuccess(BaseRequest<T> request, NetworkResponse<T> response);

    void onExecutionTerminated(BaseRequest<T> request, Throwable t, boolean willRetry);

    @Override
    default void onResponseSuccess(Response<T> response) {
        onExecutionSuccess(null, new NetworkResponse<>(response.getResponseData(), true));
    }

    @Override
    default void onResponseError(ErrorInfo errorInfo) {
        onExecutionTerminated(null, new Exception(errorInfo.getErrorMessage()), false);
    }
}
