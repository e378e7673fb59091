package tunein.model.viewmodels.action;

import android.view.View;

import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Adds mGuideId to the play queue.
 */
public class AddToQueueAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                throw new UnsupportedOperationException("not written yet");
            }
        };
    }
}
