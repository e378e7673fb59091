package tunein.model.viewmodels.action;

import android.net.Uri;
import android.view.View;

import java.util.Collections;

import tunein.base.network.parser.IgnoredResponseParser;
import tunein.log.LogHelper;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.network.NetworkRequestExecutor;
import tunein.network.RequestError;
import tunein.network.RequestListener;
import tunein.network.request.FormPostRequest;
import tunein.network.request.RequestTrackingCategory;

/**
 * The click of a queue action: posts the item's guide id to the action's url; once the server
 * took it, the button moves on (and refreshes the page if it should).
 */
class QueueRequest {
    private static final String LOG_TAG = LogHelper.getTag(QueueRequest.class);

    /**
     * No url to post to gives no listener.
     */
    static View.OnClickListener getClickListener(final BaseViewModelAction action, final IViewModelClickListener clickListener) {
        final Uri url = action.getActionUrl();
        if (url == null) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FormPostRequest<Void> request = new FormPostRequest<>(url.toString(), RequestTrackingCategory.PROFILE_ME,
                        new IgnoredResponseParser(), Collections.singletonMap("guideId", action.mGuideId));
                NetworkRequestExecutor.getInstance(view.getContext()).executeRequest(request, new RequestListener<Void>() {
                    @Override
                    public void onRequestSuccessful(Void response) {
                        if (action.mButtonUpdateListener != null) {
                            action.mButtonUpdateListener.onActionClicked(clickListener);
                        }
                    }

                    @Override
                    public void onRequestError(RequestError requestError) {
                        LogHelper.d(LOG_TAG, "queue request failed: %s", url);
                    }
                });
            }
        };
    }
}
