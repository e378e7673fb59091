package tunein.model.viewmodels.action;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.intents.IntentFactory;
import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Action;
 *
 * used on an items that browses the local recents (recently played item screen)
 */
public class BrowseLocalRecentsAction extends BaseViewModelAction {

    /**
     * If the "CanBrowse" key is absent this defaults to false, and no click listener is returned.
     */
    @SerializedName("CanBrowse") @Expose boolean canBrowse;

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        if(canBrowse) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The url built for mDestinationRequestType is kept; the recently played
                    // screen opens.
                    mConstructedUrl = constructUrlFromDestinationInfo(mDestinationRequestType);
                    viewModelClickListener.onItemClick(new IntentFactory().buildLegacyRecentsIntent(view.getContext(), mTitle), -1);
                }
            };
        }
        return null;
    }
}
