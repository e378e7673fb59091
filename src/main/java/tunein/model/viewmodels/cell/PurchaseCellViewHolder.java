/*
 * Fills a purchase row from its PurchaseCell: the logo url, title and subtitle, and the buy button
 * in the first button slot.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.library.R;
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
        // mModel must be a PurchaseCell when bind runs, or the cast throws.
        PurchaseCell cell = (PurchaseCell) mModel;
        bindImage(R.id.view_model_cell_image, cell.getLogoUrl());
        bindText(R.id.view_model_cell_title, cell.getTitle());
        bindText(R.id.view_model_cell_subtitle, cell.getSubtitle());
        bindButton(R.id.view_model_cell_button1, cell.getBuyButton());
    }
}
