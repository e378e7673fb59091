package tunein.model.viewmodels.action;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import tunein.intents.IntentFactory;
import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Opens the profile page of mGuideId.
 */
public class ProfileAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        // An empty guide id yields no listener, as there is nothing to open.
        if (TextUtils.isEmpty(mGuideId)) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new IntentFactory().buildViewModelIntent(view.getContext(), "Profile",
                        mDestinationInfoAttributes, mTitle, mItemToken, mGuideId);
                viewModelClickListener.onItemClick(intent, -1);
            }
        };
    }
}
