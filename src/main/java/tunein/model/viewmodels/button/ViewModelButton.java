/*
 * Wraps a deserialized button entry whose JSON holds one of three keys, DownloadButton,
 * StandardButton or ToggleButton, and forwards calls to whichever one is set. Both methods check
 * the same order, standard then toggle then download, so when several keys are present only the
 * first non-null one is returned or updated.
 */
package tunein.model.viewmodels.button;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.IViewModelButton;

public class ViewModelButton {
	@SerializedName("DownloadButton")
	@Expose
	public ViewModelDownloadButton mDownloadButton;
	@SerializedName("StandardButton")
	@Expose
	public ViewModelStandardButton mStandardButton;
	@SerializedName("ToggleButton")
	@Expose
	public ViewModelToggleButton mToggleButton;

	/**
	 * Returns null when none of the three fields was set.
	 */
	public IViewModelButton getViewModelButtonType() {
		if (mStandardButton != null) {
			return mStandardButton;
		}
		else if (mToggleButton != null) {
			return mToggleButton;
		}
		else if (mDownloadButton != null) {
			return mDownloadButton;
		}
		return null;
	}

	public void useLocalResourceStringsForActionTitles() {
		if (mStandardButton != null) {
			mStandardButton.useLocalResourceStringsForActionTitles();
		}
		else if (mToggleButton != null) {
			mToggleButton.useLocalResourceStringsForActionTitles();
		}
		else if (mDownloadButton != null) {
			mDownloadButton.useLocalResourceStringsForActionTitles();
		}
	}
}
