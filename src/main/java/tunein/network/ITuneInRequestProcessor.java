package tunein.network;

import tunein.base.network.INetworkProvider;
import tunein.base.network.response.BaseResponse;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;

/**
 * Requests whose result is a BaseResponse: success, or failure with its description.
 */
public interface ITuneInRequestProcessor {

    /**
     * Told onSuccess for a successful reply, onFail for an error reply or a failed request.
     */
    interface ITuneInRequestProcessorObserver extends INetworkProvider.INetworkProviderObserver<BaseResponse> {
        void onSuccess(BaseResponse response);

        void onFail(BaseResponse response);

        @Override
        default void onResponseSuccess(Response<BaseResponse> response) {
            BaseResponse result = response.getResponseData();
            if (result != null && result.isSuccess()) {
                onSuccess(result);
            } else {
                onFail(result);
            }
        }

        @Override
        default void onResponseError(ErrorInfo errorInfo) {
            onFail(new BaseResponse(false, errorInfo.getErrorMessage()));
        }
    }
}
