/*
 * Holds a live game row that Gson fills from JSON: two team names with their logo URLs, a GameInfo
 * object and a primary button. getLayoutId and getHolder tie the row layout to an
 * EnhancedGameCellViewHolder, and the getters return the parsed values unchanged.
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

/**
 * ViewModel cell of type EnhancedLiveGameCell: two teams with their logos, game info and a play button.
 */
public class EnhancedLiveGameCell extends ViewModelCell {

    /**
     * Filled from the JSON key "PrimaryButton" and read only through getPlayButton, which converts
     * it before handing it out.
     */
    @Expose
    @SerializedName("PrimaryButton")
    ViewModelButton mPlayButton;

    /**
     * Parsed into a GameInfo object here, while the upcoming game cell maps the same "GameInfo"
     * key to a string array.
     */
    @Expose
    @SerializedName("GameInfo")
    GameInfo mGameInfo;

    @Expose
    @SerializedName("FirstTeamTitle")
    String mFirstTeamName;

    @Expose
    @SerializedName("FirstTeamLogoUrl")
    String mFirstTeamLogoUrl;

    @Expose
    @SerializedName("SecondTeamTitle")
    String mSecondTeamName;

    @Expose
    @SerializedName("SecondTeamLogoUrl")
    String mSecondTeamLogoUrl;

    public String getFirstTeamLogoUrl() {
        return mFirstTeamLogoUrl;
    }

    public String getFirstTeamName() {
        return mFirstTeamName;
    }

    public GameInfo getGameInfo() {
        return mGameInfo;
    }

    public String getSecondTeamLogoUrl() {
        return mSecondTeamLogoUrl;
    }

    public String getSecondTeamName() {
        return mSecondTeamName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_enhanced_live_game_cell;
    }

    @Override
    protected ViewModelViewHolder getHolder(final View rowView) {
        return new EnhancedGameCellViewHolder(rowView);
    }

    @Override
    public int getViewType() {
        // A constant per class, so every instance reports the same view type whatever data it
        // holds.
        return 25;
    }

    /**
     * Null when the JSON had no "PrimaryButton"; otherwise whatever getViewModelButtonType reports
     * for it.
     */
    public IViewModelButton getPlayButton() {
        return mPlayButton != null ? mPlayButton.getViewModelButtonType() : null;
    }
}
