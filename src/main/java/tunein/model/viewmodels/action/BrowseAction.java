/*
 * Opens the guide page of mGuideId by handing the base class's getGuidePageClickListener the
 * "Browse" argument.
 */
package tunein.model.viewmodels.action;

import android.view.View;

import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Opens the category page of mGuideId.
 */
public class BrowseAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return getGuidePageClickListener(viewModelClickListener, "Browse");
    }
}
