/*
 * Square image cell with an added buy button read from "BuyButton". It swaps in the purchase
 * layout, PurchaseCellViewHolder and view type 20, and keeps everything else from SquareImageCell.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.library.R;
import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.button.ViewModelButton;

public class PurchaseCell extends SquareImageCell {

    @Expose
    @SerializedName("BuyButton")
    ViewModelButton mBuyButton;

    @Override
    public int getViewType() {
        return 20;
    }

    protected int getLayoutId() {
        return R.layout.row_view_model_purchase_cell;
    }

    protected ViewModelViewHolder getHolder(View rowView) {
        return new PurchaseCellViewHolder(rowView);
    }

    /**
     * Null if the JSON had no "BuyButton"; otherwise what getViewModelButtonType returns.
     */
    public IViewModelButton getBuyButton() {
        return mBuyButton != null ? mBuyButton.getViewModelButtonType() : null;
    }
}
