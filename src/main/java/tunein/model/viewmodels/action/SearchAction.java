/*
 * Each tap builds a "Search" view model intent and hands it to the click listener with request
 * code -1. The intent is built from the tapped view's context, the destination's info attributes,
 * title, item token and guide id.
 */
package tunein.model.viewmodels.action;

import android.content.Intent;
import android.view.View;

import tunein.intents.IntentFactory;
import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Opens the search screen with the destination's attributes and item token.
 */
public class SearchAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new IntentFactory().buildViewModelIntent(view.getContext(), "Search",
                        mDestinationInfoAttributes, mTitle, mItemToken, mGuideId);
                viewModelClickListener.onItemClick(intent, -1);
            }
        };
    }
}
