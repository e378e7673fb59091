package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of a {@link PivotCell}.
 */
public class PivotViewHolder extends ViewModelViewHolder {

    public PivotViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        throw new UnsupportedOperationException("not written yet");
    }
}
