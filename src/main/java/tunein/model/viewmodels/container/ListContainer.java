package tunein.model.viewmodels.container;

import android.view.View;

import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelContainer;

/**
 * A container whose cells are listed one under another below its header row.
 */
public class ListContainer extends ViewModelContainer {

    @Override
    protected int getLayoutId() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    protected ViewModelViewHolder getHolder(View view) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
