package tunein.model.viewmodels.action;

import android.view.View;

import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Collapses the content of the rows that share mDestinationReferenceId.
 */
public class ShrinkAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModelClickListener.onGrowShrinkItemClick(mGuideId, mDestinationReferenceId, false);
                // A toggle button moves to its other state.
                if (mButtonUpdateListener != null) {
                    mButtonUpdateListener.onActionClicked(viewModelClickListener);
                }
            }
        };
    }
}
