/*
 * Turns a list destination into navigation. With no request type there is no listener at all.
 * Otherwise each tap builds a list intent from the request type, info attributes, title, action
 * url and item token, and passes it on with request code -1.
 */
package tunein.model.viewmodels.action;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import tunein.intents.IntentFactory;
import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Opens the list the destination describes (browse, followers, search or a profile).
 */
public class ListAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        // TextUtils.isEmpty covers both null and empty, and the method then returns null instead
        // of a listener.
        if (TextUtils.isEmpty(mDestinationRequestType)) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The url is read at click time, and a null url goes on as a null string.
                Uri url = getActionUrl();
                Intent intent = new IntentFactory().buildListViewModelIntent(view.getContext(), mDestinationRequestType,
                        mDestinationInfoAttributes, mTitle, url == null ? null : url.toString(), mItemToken, mGuideId);
                // An unknown request type gives no intent.
                if (intent != null) {
                    viewModelClickListener.onItemClick(intent, -1);
                }
            }
        };
    }
}
