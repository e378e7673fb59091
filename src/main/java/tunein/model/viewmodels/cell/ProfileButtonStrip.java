/*
 * Row of up to three buttons (primary, secondary and tertiary), each parsed by Gson and each
 * optional. The getters convert a present button with getViewModelButtonType and give null for a
 * missing one. Two mutators change the parsed buttons in place: one switches their action titles
 * to local resource strings, the other overrides the primary standard button's enabled flag and
 * the guide id of its action.
 */
package tunein.model.viewmodels.cell;

import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.library.R;
import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.action.BaseViewModelAction;
import tunein.model.viewmodels.button.ViewModelButton;

public class ProfileButtonStrip extends ViewModelCell {

    @Expose
    @SerializedName("PrimaryButton")
    ViewModelButton mPrimaryButton;

    @Expose
    @SerializedName("SecondaryButton")
    ViewModelButton mSecondaryButton;

    @Expose
    @SerializedName("TertiaryButton")
    ViewModelButton mTertiaryButton;

    @Override
    protected int getLayoutId() {
        return R.layout.row_profile_button_strip;
    }

    @Override
    protected ViewModelViewHolder getHolder(final View rowView) {
        return new ProfileButtonStripViewHolder(rowView);
    }

    @Override
    public int getViewType() {
        return 16;
    }

    /**
     * Null when "PrimaryButton" was absent; the secondary and tertiary getters follow the same
     * rule.
     */
    public IViewModelButton getPrimaryButton() {
        return mPrimaryButton != null ? mPrimaryButton.getViewModelButtonType() : null;
    }

    public IViewModelButton getSecondaryButton() {
        return mSecondaryButton != null ? mSecondaryButton.getViewModelButtonType() : null;
    }

    public IViewModelButton getTertiaryButton() {
        return mTertiaryButton != null ? mTertiaryButton.getViewModelButtonType() : null;
    }

    /**
     * Makes every present button use local resource strings for its action titles.
     */
    public void useLocalResourceStringsForButtonActionTitles(){
        // Each button is checked on its own, so a strip with only a primary button still has that
        // one switched.
        if(mPrimaryButton != null)
            mPrimaryButton.useLocalResourceStringsForActionTitles();

        if(mSecondaryButton != null)
            mSecondaryButton.useLocalResourceStringsForActionTitles();

        if(mTertiaryButton != null)
            mTertiaryButton.useLocalResourceStringsForActionTitles();
    }

    /**
     * Force sets the enabled state of the primary standard button and, when enabled,
     * sets the guide id of its action.
     * @param isEnabled
     */
    public void forceSetEnabledPrimaryStandardButtonAndSetGuideId(boolean isEnabled, @Nullable String guideId) {
        // Does nothing unless both the primary button and its standard button exist.
        if(mPrimaryButton != null && mPrimaryButton.mStandardButton != null) {
            mPrimaryButton.mStandardButton.mIsEnabled = isEnabled;
            // The guide id is written only when enabling, and disabling leaves the action's
            // existing guide id as it is. A null guideId with isEnabled true sets the id to null.
            if(isEnabled) {
                BaseViewModelAction action = mPrimaryButton.mStandardButton.getAction();
                if(action != null) {
                    action.mGuideId = guideId;
                }
            }
        }
    }
}
