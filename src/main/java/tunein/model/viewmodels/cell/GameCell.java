/*
 * Game row with left and right logo URLs, a separator string between them, a status string and a
 * play button, all filled by Gson from JSON. getLayoutId and getHolder tie it to the game cell
 * layout and GameCellViewHolder, and the getters return the parsed values unchanged.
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

public class GameCell extends ViewModelCell {

    /**
     * Read from the JSON key "PlayButton", unlike the enhanced game cells, which use
     * "PrimaryButton".
     */
    @Expose
    @SerializedName("PlayButton")
    ViewModelButton mPlayButton;

    @Expose
    @SerializedName("LeftLogoUrl")
    String mLeftImage;

    @Expose
    @SerializedName("RightLogoUrl")
    String mRightImage;

    @Expose
    @SerializedName("Separator")
    String mSeparator;

    @Expose
    @SerializedName("GameStatus")
    String mGameStatus;

    public String getGameStatus() {
        return mGameStatus;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_game_cell;
    }

    @Override
    protected ViewModelViewHolder getHolder(final View rowView) {
        return new GameCellViewHolder(rowView);
    }

    @Override
    public int getViewType() {
        return 24;
    }

    public String getLeftImage() {
        return mLeftImage;
    }

    /**
     * Null when the JSON has no "PlayButton"; otherwise what getViewModelButtonType reports.
     */
    public IViewModelButton getPlayButton() {
        return mPlayButton != null ? mPlayButton.getViewModelButtonType() : null;
    }

    public String getRightImage() {
        return mRightImage;
    }

    public String getSeparator() {
        return mSeparator;
    }
}
