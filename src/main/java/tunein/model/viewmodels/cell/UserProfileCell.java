/*
 * Holds a user profile row read from JSON, with up to two profile buttons, a subscription flag and
 * a secondary subtitle button. processOffline can also fill the row from locally stored account
 * settings. Each button getter unwraps its button into the concrete type and returns null when the
 * button is absent.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.authentication.AccountSettings;
import tunein.library.R;
import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.button.ViewModelButton;
import tunein.settings.SubscriptionSettings;

public class UserProfileCell extends ViewModelCell {
    @Expose
    @SerializedName("Buttons")
    protected ViewModelButton[] mButtons;

    @Expose
    @SerializedName("IsSubscribed")
    protected boolean mIsSubscribed;

    @Expose
    @SerializedName("SecondarySubtitleButton")
    protected ViewModelButton mSecondarySubtitleButton;

    @Override
    protected ViewModelViewHolder getHolder(View view) {
        return new UserProfileCellViewHolder(view);
    }

    public boolean getIsSubscribed() {
        return mIsSubscribed;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_view_model_user_profile_cell;
    }

    /**
     * Index 0 of the Buttons array; null when the array is missing or empty.
     */
    public IViewModelButton getProfileButton1() {
        if (mButtons != null && mButtons.length > 0) {
            return mButtons[0].getViewModelButtonType();
        }
        return null;
    }

    /**
     * Index 1; null unless the array has at least two entries, so a one-button profile yields only
     * the first.
     */
    public IViewModelButton getProfileButton2() {
        if (mButtons != null && mButtons.length > 1) {
            return mButtons[1].getViewModelButtonType();
        }
        return null;
    }

    public IViewModelButton getSecondarySubtitleButton() {
        return (mSecondarySubtitleButton == null) ? null : mSecondarySubtitleButton.getViewModelButtonType();
    }

    /**
     * The toolbar uses the cell's image URL, whereas processOffline fills only the logo URL.
     */
    @Override
    public String getToolbarImageUrl() {
        return mImageUrl;
    }

    @Override
    public int getViewType() {
        return 19;
    }

    /**
     * Overwrites the server-supplied logo, title, subtitle and subscription flag with values
     * stored in AccountSettings and SubscriptionSettings, so the row can render without a network
     * response.
     */
    @Override
    public void processOffline() {
        mLogoUrl = AccountSettings.getProfileImage();
        mTitle = AccountSettings.getDisplayName();
        setSubtitle(AccountSettings.getUsername());
        mIsSubscribed = SubscriptionSettings.isSubscribed();
    }
}
