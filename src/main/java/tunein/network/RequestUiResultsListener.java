package tunein.network;

import tunein.base.network.INetworkProvider;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;

/**
 * A request observer on behalf of a screen: results reach it only while isActive() says the screen
 * still wants them. The failed request is not known here and is passed as null.
 */
public interface RequestUiResultsListener<T> extends INetworkProvider.INetworkProviderObserver<T> {
    void onRequestFailed(BaseRequest<T> request, int errorCode);

    void onRequestSucceeded(T result, boolean fromCache);

    boolean isActive();

    @Override
    default void onResponseSuccess(Response<T> response) {
        if (isActive()) {
            onRequestSucceeded(response.getResponseData(), false);
        }
    }

    @Override
    default void onResponseError(ErrorInfo errorInfo) {
        if (isActive()) {
            onRequestFailed(null, errorInfo.getErrorCode());
        }
    }
}
