/*
 * A single-state button deserialized from JSON with a title, image name, enabled flag and one cell
 * action. Its first non-null action does the work: getClickListener stamps the button's title on
 * it and registers the button as its update listener, click runs the listener it returns, and
 * onActionClicked asks the click listener to refresh when setShouldRefresh(true) was called.
 * Reference ids are passed down to that same action.
 */
package tunein.model.viewmodels.button;

import android.view.View;
import android.view.View.OnClickListener;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.IViewModelButtonUpdateListener;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.model.viewmodels.ViewModelCellAction;
import tunein.model.viewmodels.action.BaseViewModelAction;

public class ViewModelStandardButton implements IViewModelButton, IViewModelButtonUpdateListener {
	/**
	 * Runtime flags with no JSON mapping; mShouldRefresh is set through setShouldRefresh and
	 * mParentCellReferenceId through setParentCellReferenceId.
	 */
	boolean mShouldRefresh;
	String mParentCellReferenceId;

	/**
	 * Does nothing when getClickListener yields null, for example when the button is disabled.
	 */
	@Override
	public void click(IViewModelClickListener clickListener, View savedViewForAnimationFrames) {
		OnClickListener onClickListener = getClickListener(clickListener);
		if (onClickListener != null) {
			onClickListener.onClick(savedViewForAnimationFrames);
		}
	}

	@Override
	public BaseViewModelAction getAction() {
		if (mViewModelCellAction == null) {
			return null;
		}
		for (BaseViewModelAction action : mViewModelCellAction.getActions()) {
			if (action != null) {
				return action;
			}
		}
		return null;
	}

	/**
	 * Only the first non-null action is tested: it is returned when it is an instance of the
	 * requested class, otherwise null is returned without looking at later actions. With no cell
	 * action the result is null.
	 */
	@Override
	public BaseViewModelAction getAction(Class<? extends BaseViewModelAction> viewModelActionToFind) {
		BaseViewModelAction viewModelAction = null;
		if(mViewModelCellAction != null){
			viewModelAction = getAction();
			if(viewModelAction == null){
				return null;
			}
			else if(!viewModelActionToFind.isAssignableFrom(viewModelAction.getClass())){
				return null;
			}
		}
		return viewModelAction;
	}

	@Override
	public int getBackgroundResource() {
		return 0;
	}

	/**
	 * Returns null unless the button is enabled, has a cell action with a non-null entry, and that
	 * action supplies a listener.
	 */
	@Override
	public OnClickListener getClickListener(IViewModelClickListener protocol) {
		if (mIsEnabled && mViewModelCellAction != null) {
			BaseViewModelAction action = getAction();
			if (action != null) {
				action.setTitle(mTitle);
				action.setButtonUpdateListener(this);
				OnClickListener clickListener = action.getClickListener(protocol);
				if (clickListener != null) {
					return clickListener;
				}
			}

		}
		return null;
	}

	@Override
	public String getImageName() {
		return mImageName;
	}

	@Override
	public int getTextColorResource() {
		return 0;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public boolean isEnabled() {
		return mIsEnabled;
	}

	/**
	 * Standard buttons keep no state to advance, so the only effect is the optional refresh.
	 */
	@Override
	public void onActionClicked(IViewModelClickListener clickListener) {
		if (mShouldRefresh) {
			clickListener.onRefresh();
		}
	}

	@Override
	public void revertActionClicked() {
		// Standard buttons have no way to revert changes.
	}

	@Override
	public void setDestinationReferenceId(String destinationReferenceId) {
		BaseViewModelAction action = getAction();
		if (action != null) {
			action.mDestinationReferenceId = destinationReferenceId;
		}
	}

	@Override
	public void setParentCellReferenceId(String parentCellReferenceId) {
		mParentCellReferenceId = parentCellReferenceId;
		BaseViewModelAction action = getAction();
		if (action != null) {
			action.setParentCellReferenceId(parentCellReferenceId);
		}
	}

	@Override
	public boolean showProgressBar() {
		return false;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}

	@Override
	public void setShouldRefresh(boolean shouldRefresh) {
		mShouldRefresh = shouldRefresh;
	}

	@SerializedName("Title")
	@Expose
	public String mTitle;

	@SerializedName("ImageName")
	@Expose
	public String mImageName;

	@SerializedName("Action")
	@Expose
	public ViewModelCellAction mViewModelCellAction;

	@SerializedName("IsEnabled")
	@Expose
	public boolean mIsEnabled;

	/**
	 * Leaves the action's title unchanged when there is no action or no local resource string.
	 */
	public void useLocalResourceStringsForActionTitles() {
		BaseViewModelAction action = getAction();
		if (action == null) {
			return;
		}
		String localResourceStringTitle = action.getActionTitleFromLocalResourceStrings();
		if(localResourceStringTitle != null){
			action.setTitle(localResourceStringTitle);
		}
	}

	@Override
	public IViewModelButton getViewModelButton() {
		return this;
	}

	@Override
	public void setIsSelected(boolean isSelected) {
		// A standard button has no selected state.
	}
}
