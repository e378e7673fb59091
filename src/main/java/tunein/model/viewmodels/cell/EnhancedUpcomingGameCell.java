/*
 * Holds an upcoming game row parsed by Gson: two team names with their logo URLs, game info as a
 * plain string array and a primary button. It mirrors the live game cell but reads "GameInfo" as
 * String[] and uses its own layout, view holder and view type 26.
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

public class EnhancedUpcomingGameCell extends ViewModelCell {

    @Expose
    @SerializedName("PrimaryButton")
    ViewModelButton mPrimaryButton;

    /**
     * The JSON value under "GameInfo" must be an array of strings here, and the field stays null
     * if the key is absent. The getter returns this same array, so a caller's changes to it show
     * up in the cell.
     */
    @Expose
    @SerializedName("GameInfo")
    String[] mGameInfo;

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

    public String[] getGameInfo() {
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
        return R.layout.row_enhanced_upcoming_game_cell;
    }

    @Override
    protected ViewModelViewHolder getHolder(final View rowView) {
        return new EnhancedUpcomingGameCellViewHolder(rowView);
    }

    @Override
    public int getViewType() {
        return 26;
    }

    /**
     * Null when no "PrimaryButton" came in the JSON; otherwise the type that
     * getViewModelButtonType reports.
     */
    public IViewModelButton getPrimaryButton() {
        return mPrimaryButton != null ? mPrimaryButton.getViewModelButtonType() : null;
    }
}
