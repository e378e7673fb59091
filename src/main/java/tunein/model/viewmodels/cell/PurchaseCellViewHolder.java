package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of a {@link PurchaseCell}.
 */
public class PurchaseCellViewHolder extends ViewModelViewHolder {

    public PurchaseCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        throw new UnsupportedOperationException("not written yet");
    }
}
