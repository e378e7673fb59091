/*
 * Maps the Completed, InProgress and NotStarted keys of a download button's state object to their
 * button states; the enum names the same three keys so a state name can be turned into a type.
 */
package tunein.model.viewmodels.button;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ViewModelDownloadButtonStatesCollection {
	@SerializedName("Completed")
	@Expose
	ViewModelButtonState mCompletedButtonState;
	@SerializedName("InProgress")
	@Expose
	ViewModelButtonState mInProgressButtonState;
	@SerializedName("NotStarted")
	@Expose
	ViewModelButtonState mNotStartedButtonState;

	public enum DownloadButtonStateType {
		DOWNLOAD_COMPLETED("Completed"),
		DOWNLOAD_IN_PROGRESS("InProgress"),
		DOWNLOAD_NOT_STARTED("NotStarted");

		private final String mValue;

		DownloadButtonStateType(String value) {
			mValue = value;
		}

		/**
		 * Compares names ignoring case, so "inprogress" yields DOWNLOAD_IN_PROGRESS; a null or
		 * unknown name yields null, which callers must handle.
		 */
		public static DownloadButtonStateType getStateTypeForName(String value) {
			if (value != null) {
				for (DownloadButtonStateType type : DownloadButtonStateType.values()) {
					if (type.mValue.equalsIgnoreCase(value)) {
						return type;
					}
				}
			}
			return null;
		}
	}

	public ViewModelButtonState getCompletedButtonState() {
		return mCompletedButtonState;
	}

	public ViewModelButtonState getInProgressButtonState() {
		return mInProgressButtonState;
	}

	public ViewModelButtonState getNotStartedButtonState() {
		return mNotStartedButtonState;
	}
}
