/*
 * Binds a container's header row. The holder shows the title and subtitle, and may show a "more"
 * link. bind and setClickListener both call getHeaderNavigation, so the link's text and its click
 * handler come from the same navigation, or are both cleared.
 */
package tunein.model.viewmodels.container;

import android.view.View;

import tunein.library.R;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelContainer;
import tunein.model.viewmodels.ViewModelContainerNavigation;

/**
 * A container whose cells are listed one under another below its header row.
 */
public class ListContainer extends ViewModelContainer {

    @Override
    protected int getLayoutId() {
        return R.layout.row_view_model_list_container;
    }

    @Override
    protected ViewModelViewHolder getHolder(View view) {
        return new ListContainerViewHolder(view);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * The header row: title, subtitle and, unless the footer carries it, the container's
     * navigation as a "more" link.
     */
    static class ListContainerViewHolder extends ViewModelViewHolder {
        ListContainerViewHolder(View itemView) {
            super(itemView);
        }

        private ViewModelContainerNavigation getHeaderNavigation() {
            ListContainer container = (ListContainer) mModel;
            // Navigation position 1 gives null here, so the header shows no link. Any other
            // position returns the pivot, which may itself be null.
            return container.getNavigationPosition() == 1 ? null : container.getViewModelPivot();
        }

        @Override
        public void bind() {
            bindText(R.id.view_model_cell_title, mModel.getTitle());
            bindText(R.id.view_model_cell_subtitle, ((ListContainer) mModel).getSubtitle());
            // The navigation is looked up again on each bind, so the link text follows the model
            // now held rather than an earlier one.
            ViewModelContainerNavigation navigation = getHeaderNavigation();
            bindText(R.id.view_model_cell_more, navigation == null ? null : navigation.getTitle());
        }

        @Override
        public void setClickListener(IViewModelClickListener clickListener) {
            // super runs first, so the row's own click handling is in place before the "more" view
            // gets its listener.
            super.setClickListener(clickListener);
            ViewModelContainerNavigation navigation = getHeaderNavigation();
            // Passing null removes any listener that an earlier bind of this holder attached to
            // the "more" view.
            itemView.findViewById(R.id.view_model_cell_more)
                    .setOnClickListener(navigation == null ? null : navigation.getClickListener(clickListener));
        }
    }
}
