package tunein.model.viewmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.button.ViewModelButton;

/**
 * Footer of an expandable prompt: its primary button, null when absent.
 */
public class ExpanderFooter {
    @Expose
    @SerializedName("PrimaryButton")
    public ViewModelButton mPrimaryButton;

    public ViewModelButton getPrimaryButton() {
        return mPrimaryButton;
    }
}
