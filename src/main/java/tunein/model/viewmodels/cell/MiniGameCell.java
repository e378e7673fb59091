/*
 * Compact game row with left and right logo URLs, a separator string and a subtitle button, all
 * parsed by Gson. Unlike GameCell it has no status or play button, and it uses its own layout,
 * MiniGameCellViewHolder and view type 15.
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

public class MiniGameCell extends ViewModelCell {

    /**
     * Read from "SubtitleButton" and reached only through getSubtitleButton, which converts it.
     */
    @Expose
    @SerializedName("SubtitleButton")
    ViewModelButton mSubtitleButton;

    @Expose
    @SerializedName("LeftLogoUrl")
    String mLeftImage;

    @Expose
    @SerializedName("RightLogoUrl")
    String mRightImage;

    @Expose
    @SerializedName("Separator")
    String mSeparator;

    public MiniGameCell() {
        super();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_mini_game_cell;
    }

    @Override
    protected ViewModelViewHolder getHolder(final View rowView) {
        return new MiniGameCellViewHolder(rowView);
    }

    @Override
    public int getViewType() {
        return 15;
    }

    public String getLeftImage() {
        return mLeftImage;
    }

    public String getRightImage() {
        return mRightImage;
    }

    public String getSeparator() {
        return mSeparator;
    }

    /**
     * Null when no "SubtitleButton" came in; otherwise the value of getViewModelButtonType.
     */
    public IViewModelButton getSubtitleButton() {
        return mSubtitleButton != null ? mSubtitleButton.getViewModelButtonType() : null;
    }
}
