/*
 * Builds a custom-preset OPML request URL from the given URL and sends it as an uncached GET
 * through the shared network executor, tagged with the favorite-add tracking category. The
 * response is not used beyond logging: the failure and success callbacks only write debug lines.
 */
package tunein.follow;

import android.text.TextUtils;

import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;
import tunein.log.LogHelper;
import tunein.model.common.OpmlResponseObject;
import tunein.network.NetworkRequestExecutor;
import tunein.network.RequestUiResultsListener;
import tunein.base.network.request.BaseRequest;
import tunein.network.request.RequestTrackingCategory;
import tunein.network.request.UncachedGetRequest;
import tunein.network.response.OpmlUtil;

public class CustomUrlController {
    private static final String LOG_TAG = LogHelper.getTag(CustomUrlController.class);


    public void follow(String customUrl) {
        // A null or empty URL returns at once, so no request is built or sent.
        if (TextUtils.isEmpty(customUrl)) {
            return;
        }
        // The same custom URL string is passed in both of the first two argument positions.
        String requestUrl = Opml.getCustomPresetUrl(customUrl, customUrl, 0);
        LogHelper.d(LOG_TAG, "Custom url preset request: " + requestUrl);
        // Uncached, so each call to follow goes to the network; the shared OPML parser turns the
        // body into an OpmlResponseObject.
        UncachedGetRequest<OpmlResponseObject> request = new UncachedGetRequest<OpmlResponseObject>(requestUrl, RequestTrackingCategory.FAVORITE_ADD, OpmlUtil.getParser());
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(request, new RequestUiResultsListener<OpmlResponseObject>() {

            @Override
            public void onRequestFailed(BaseRequest<OpmlResponseObject> request, int errorCode) {
                LogHelper.d(LOG_TAG, "On request failed " + errorCode);
            }

            @Override
            public void onRequestSucceeded(OpmlResponseObject opml, boolean fromCache) {
                LogHelper.d(LOG_TAG, "On success " + opml.toString());
            }

            @Override
            public boolean isActive() {
                return false;
            }
        });
    }

}
