/*
 * Ends a container with a footer row whose title and tap both come from mContainerNavigation; with
 * no navigation the row gets a null title and no click listener. The holder is an anonymous
 * subclass made per row, and view type 3 sets these rows apart.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.library.R;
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
        return R.layout.row_view_model_container_footer;
    }

    @Override
    protected ViewModelViewHolder getHolder(View rowView) {
        return new ViewModelViewHolder(rowView) {
            @Override
            public void bind() {
                // The navigation is read from the model on each bind, so navigation assigned after
                // the holder was made still shows.
                ViewModelContainerNavigation navigation = ((ViewModelContainerFooterCell) mModel).mContainerNavigation;
                bindText(R.id.view_model_cell_title, (navigation == null) ? null : navigation.getTitle());
            }
        };
    }

    @Override
    public int getViewType() {
        return 3;
    }
}
