package tunein.model.viewmodels.action;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
    public View.OnClickListener getClickListener(IViewModelClickListener viewModelClickListener) {
        if(canBrowse) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click only stores the url built for mDestinationRequestType. Nothing is
                    // loaded here.
                    mConstructedUrl = constructUrlFromDestinationInfo(mDestinationRequestType);
                }
            };
        }
        return null;
    }
}
