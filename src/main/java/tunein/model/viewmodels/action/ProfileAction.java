/*
 * Opens the guide page of mGuideId as a "Profile" page, leaving the listener's construction to the
 * base class's guide page helper.
 */
package tunein.model.viewmodels.action;

import android.view.View;

import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Opens the profile page of mGuideId.
 */
public class ProfileAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return getGuidePageClickListener(viewModelClickListener, "Profile");
    }
}
