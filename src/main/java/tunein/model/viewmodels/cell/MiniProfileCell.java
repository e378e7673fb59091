/*
 * Small profile row with one subtitle button from JSON. It supplies its own layout and view
 * holder, and hands out its inherited logo URL as the source for the toolbar color.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.library.R;
import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.button.ViewModelButton;

public class MiniProfileCell extends ViewModelCell{

    /**
     * Public, unlike the button fields of the other cells, so other code may read or replace it
     * directly.
     */
    @Expose
    @SerializedName("SubtitleButton")
    public ViewModelButton mSubtitleButton;

    public MiniProfileCell() {
        super();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_mini_profile_cell;
    }

    @Override
    protected ViewModelViewHolder getHolder(View rowView) {
        return new MiniProfileCellViewHolder(rowView);
    }

    /**
     * Returns the logo URL field inherited from ViewModelCell.
     */
    @Override
    public String getLogoUrlForToolbarColor() {
        return mLogoUrl;
    }

    @Override
    public int getViewType()  {
        return 14;
    }

    /**
     * Null if the JSON had no "SubtitleButton".
     */
    public IViewModelButton getSubtitleButton() {
        return mSubtitleButton != null ? mSubtitleButton.getViewModelButtonType() : null;
    }
}
