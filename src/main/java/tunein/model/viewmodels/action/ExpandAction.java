/*
 * On a tap, asks the click listener to expand the rows sharing mDestinationReferenceId under
 * mGuideId, then lets the button update listener, if one is set, react to the click.
 */
package tunein.model.viewmodels.action;

import android.view.View;

import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Shows the rows that share mDestinationReferenceId.
 */
public class ExpandAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag true asks for expanding rather than collapsing.
                viewModelClickListener.onExpandCollapseItemClick(mGuideId, mDestinationReferenceId, true);
                // A toggle button moves to its other state.
                if (mButtonUpdateListener != null) {
                    mButtonUpdateListener.onActionClicked(viewModelClickListener);
                }
            }
        };
    }
}
