package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.model.viewmodels.IViewModelClickListener;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.ViewModelContainerNavigation;

/**
 * The row closing a container; when the container has navigation ("more"), a tap runs it.
 */
public class ViewModelContainerFooterCell extends ViewModelCell {
    public ViewModelContainerNavigation mContainerNavigation;

    @Override
    public View.OnClickListener getClickListener(IViewModelClickListener clickListener) {
        return (mContainerNavigation == null) ? null : mContainerNavigation.getClickListener(clickListener);
    }

    @Override
    protected int getLayoutId() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    protected ViewModelViewHolder getHolder(View rowView) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public int getViewType() {
        return 3;
    }
}
