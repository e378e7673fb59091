package tunein.model.viewmodels.action;

import android.view.View;

import tunein.model.viewmodels.IViewModelClickListener;

/**
 * Adds mGuideId to the play queue, which the server keeps: the action's url is posted to.
 */
public class AddToQueueAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return QueueRequest.getClickListener(this, viewModelClickListener);
    }
}
