/*
 * Holds one deserialized state of a multi-state button: its title, image name, the name of the
 * state to move to next, and the cell action run in that state.
 */
package tunein.model.viewmodels.button;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.ViewModelCellAction;
import tunein.model.viewmodels.action.BaseViewModelAction;

public class ViewModelButtonState {
	@SerializedName("ImageName")
	@Expose
	String mImageName;
	@SerializedName("NextState")
	@Expose
	String mNextState;
	@SerializedName("NextStates")
	@Expose
	String[] mNextStates;
	@SerializedName("Title")
	@Expose
	public String mTitle;
	@SerializedName("Action")
	@Expose
	ViewModelCellAction mViewModelCellAction;

	/**
	 * Returns the first non-null action in the cell action's list, or null when there is no cell
	 * action or every entry is null.
	 */
	public BaseViewModelAction getAction() {
		if (mViewModelCellAction != null) {
			// Here we will skip the cell action definition and get the first available action
			// within the viewmodelcellaction.
			for (BaseViewModelAction action : mViewModelCellAction.getActions()) {
				if (action != null) {
					return action;
				}
			}
		}
		return null;
	}

	public String getImageName() {
		return mImageName;
	}

	/**
	 * When NextState is absent and NextStates has exactly one entry, that entry is used; for
	 * example NextStates ["On"] gives "On", while two entries give null.
	 */
	public String getNextState() {
		String nextState = mNextState;
		// Fall back to a single-entry NextStates list.
		if (nextState == null && mNextStates != null && mNextStates.length == 1) {
			return mNextStates[0];
		}
		return nextState;
	}

	public String getTitle() {
		return mTitle;
	}

	public ViewModelCellAction getViewModelCellAction() {
		return mViewModelCellAction;
	}
}
