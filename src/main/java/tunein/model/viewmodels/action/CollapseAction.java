/*
 * On click, asks the hosting page to collapse the rows that share mDestinationReferenceId, then
 * tells the button, if it has a listener, that its action ran.
 */
package tunein.model.viewmodels.action;

import android.view.View;

import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Hides the rows that share mDestinationReferenceId.
 */
public class CollapseAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The false flag means collapse rather than expand; mGuideId goes along as the
                // item id.
                viewModelClickListener.onExpandCollapseItemClick(mGuideId, mDestinationReferenceId, false);
                // A toggle button moves to its other state.
                if (mButtonUpdateListener != null) {
                    mButtonUpdateListener.onActionClicked(viewModelClickListener);
                }
            }
        };
    }
}
