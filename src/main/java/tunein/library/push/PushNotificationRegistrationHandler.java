/*
 * Sends one asynchronous form post that registers or unregisters a push token. PushSettings is
 * marked complete only when the reply is accepted. The constructor fixes the direction, token and
 * provider, and process builds the url and hands the request to NetworkRequestExecutor. The
 * observer passed with it decides the outcome: a refused reply or a network error is only logged.
 */
package tunein.library.push;

import android.net.Uri;

import java.util.Map;

import android.support.v4.util.ArrayMap;

import tunein.base.network.INetworkProvider;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;
import tunein.log.LogHelper;
import tunein.model.common.OpmlResponseObject;
import tunein.network.NetworkRequestExecutor;
import tunein.network.request.FormPostRequest;
import tunein.network.response.OpmlUtil;
import tunein.settings.PushSettings;

/**
 * Registers a device's push token with the platform, or removes it. A failure leaves the push
 * state as it was, for the retry at the next start.
 */
public class PushNotificationRegistrationHandler {
    private static final String LOG_TAG = LogHelper.getTag(PushNotificationRegistrationHandler.class);

    /**
     * True sends c=register, false sends c=unregister.
     */
    private final boolean mRegister;
    private final String mPushToken;
    private final String mProvider;

    public PushNotificationRegistrationHandler(boolean register, String pushToken, String provider) {
        mRegister = register;
        mPushToken = pushToken;
        mProvider = provider;
    }

    public void process() {
        // Example: with register true and provider "p", this is the OPML base url with the path
        // Push.ashx appended and the query c=register&ptype=p.
        String url = Uri.parse(Opml.getOpmlUrl()).buildUpon().appendPath("Push.ashx")
                .appendQueryParameter("c", mRegister ? "register" : "unregister")
                .appendQueryParameter("ptype", mProvider).toString();
        // The token travels in the form body, not in the query string, so the map holds just this
        // one entry.
        Map<String, String> params = new ArrayMap<>(1);
        params.put("token", mPushToken);

        // The built url goes through Opml.getCorrectUrlImpl, with both flags false, before it is
        // posted; the parsed body comes back as an OpmlResponseObject.
        FormPostRequest<OpmlResponseObject> request = new FormPostRequest<>(Opml.getCorrectUrlImpl(url, false, false), null, OpmlUtil.getParser(), params);
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(request, new INetworkProvider.INetworkProviderObserver<OpmlResponseObject>() {
            @Override
            public void onResponseSuccess(Response<OpmlResponseObject> response) {
                OpmlResponseObject result = response.getResponseData();
                // A reply with no parsed body, or one flagged as an error, counts as refused.
                // Returning here skips markFlowComplete, so the flow stays unfinished.
                if (result == null || result.isError()) {
                    LogHelper.d(LOG_TAG, "Push registration refused");
                    return;
                }
                // Reached only for a parsed, non-error reply.
                PushSettings.markFlowComplete();
            }

            @Override
            public void onResponseError(ErrorInfo errorInfo) {
                LogHelper.d(LOG_TAG, "Push registration failed: " + errorInfo.getErrorMessage());
            }
        });
    }
}
