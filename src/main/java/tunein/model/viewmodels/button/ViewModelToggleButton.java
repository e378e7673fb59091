/*
 * A two-state button whose On and Off states, each with its own title, image and cell action, are
 * read from JSON. The current state name (mCurrentStsate, falling back to InitialState) picks the
 * state, and title, image, action and click listener all come from it. A click reported through
 * onActionClicked saves the current name, then moves to that state's NextState;
 * revertActionClicked restores the saved name, and setIsSelected forces On or Off directly.
 */
package tunein.model.viewmodels.button;

import android.view.View;
import android.view.View.OnClickListener;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.IViewModelButtonUpdateListener;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.model.viewmodels.action.BaseViewModelAction;
import tunein.model.viewmodels.button.ViewModelButtonStateCollection.ButtonStateType;

public class ViewModelToggleButton implements IViewModelButton, IViewModelButtonUpdateListener {
	boolean mShouldRefresh;
	String mParentCellReferenceId;
	
	@Override
	public void click(IViewModelClickListener clickListener, View savedViewForAnimationFrames) {
		OnClickListener onClickListener = getClickListener(clickListener);
		if (onClickListener != null) {
			onClickListener.onClick(savedViewForAnimationFrames);
		}
	}

	/**
	 * Reads the first non-null action of the current state only; unlike the class-filtered
	 * overload it ignores the other state.
	 */
	@Override
	public BaseViewModelAction getAction() {
		for(BaseViewModelAction action : getCurrentButtonState().getViewModelCellAction().getActions()){
			if(action != null){
				return action;
			}
		}
		return null;
	}
	
	/**
	 * Checks the On state's first action before the Off state's, returning the first that is an
	 * instance of the requested class; null when neither matches or there are no states.
	 */
	@Override
	public BaseViewModelAction getAction(Class<? extends BaseViewModelAction> viewModelActionToFind) {
		BaseViewModelAction viewModelAction = null;
		if(mButtonStates != null){
			viewModelAction = mButtonStates.getOnButtonState().getAction();
			if(viewModelAction != null && viewModelActionToFind.isAssignableFrom(viewModelAction.getClass())){
				return viewModelAction;
			}
			viewModelAction = mButtonStates.getOffButtonState().getAction();
			if(viewModelAction != null && viewModelActionToFind.isAssignableFrom(viewModelAction.getClass())){
				return viewModelAction;
			}
			return null;
		}
		return viewModelAction;
	}
	
	@Override
	public int getBackgroundResource() {
		return 0;
	}

	@Override
	public OnClickListener getClickListener(IViewModelClickListener protocol) {
		// The title copied onto the action comes from the current state, so the listener carries
		// the On or Off title in effect at the time of the call.
		ViewModelButtonState currentState = getCurrentButtonState();
		if(mIsEnabled && currentState.getViewModelCellAction() != null){
			BaseViewModelAction action = getAction();
			if (action != null) {
				action.setTitle(currentState.getTitle());
				action.setButtonUpdateListener(this);
				OnClickListener clickListener = action.getClickListener(protocol);
				if (clickListener != null) {
					return clickListener;
				}
			}
		}
		return null;
	}
	
	/**
	 * Resolves the name through ButtonStateType, so case is ignored and a name other than On or
	 * Off yields null. Example: mCurrentStsate null and InitialState "Off" gives the Off state.
	 */
	public ViewModelButtonState getCurrentButtonState(){
		String buttonStateNameToLookFor = (mCurrentStsate == null) ? mInitialState : mCurrentStsate;
		ButtonStateType buttonStateType = ButtonStateType.getStateTypeForName(buttonStateNameToLookFor);
		if (buttonStateType == ButtonStateType.OFF_STATE) {
			return mButtonStates.getOffButtonState();
		}
		else if (buttonStateType == ButtonStateType.ON_STATE) {
			return mButtonStates.getOnButtonState();
		}
		return null;
	}

	@Override
	public String getImageName() {
		return getCurrentButtonState().getImageName();
	}

	@Override
	public int getTextColorResource() {
		return 0;
	}

	@Override
	public String getTitle() {
		return getCurrentButtonState().getTitle();
	}
	
	/**
	 * Sets the current name to InitialState directly; mPreviousState is not touched, so a later
	 * revert returns to the name saved by the last click.
	 */
	public void goToInitialButtonState(){
		mCurrentStsate = mInitialState;
	}
	
	public void goToNextButtonState(){
		mCurrentStsate = getNextStateFromCurrentButtonState();
	}
	
	private String getNextStateFromCurrentButtonState(){
		return getCurrentButtonState().getNextState();
	}
	
	@Override
	public boolean isEnabled() {
		return mIsEnabled;
	}

	@Override
	public void onActionClicked(IViewModelClickListener clickListener) {
		// Saving first lets revertActionClicked undo this step; before any click the saved value
		// is null, so reverting falls back to InitialState.
		mPreviousState = mCurrentStsate;
		goToNextButtonState();
		if (mShouldRefresh){
			clickListener.onRefresh();
		}
	}
	
	@Override
	public void revertActionClicked() {
		// Reverting returns to the state before the last click.
		mCurrentStsate = mPreviousState;
	}
	
	@Override
	public void setDestinationReferenceId(String destinationReferenceId) {
		// Update the first action of both the on and the off state.
		ViewModelButtonState[] buttonStates = {mButtonStates.getOnButtonState(), mButtonStates.getOffButtonState()};
		for(ViewModelButtonState state : buttonStates){
			for(BaseViewModelAction action : state.getViewModelCellAction().getActions()){
				if(action != null){
					action.mDestinationReferenceId = destinationReferenceId;
					break;
				}
			}
		}
	}

	@Override
	public void setParentCellReferenceId(String parentCellReferenceId) {
		mParentCellReferenceId = parentCellReferenceId;
		// Update the first action of both the on and the off state.
		ViewModelButtonState[] buttonStates = {mButtonStates.getOnButtonState(), mButtonStates.getOffButtonState()};
		for(ViewModelButtonState state : buttonStates){
			for(BaseViewModelAction action : state.getViewModelCellAction().getActions()){
				if(action != null){
					action.setParentCellReferenceId(parentCellReferenceId);
					break;
				}
			}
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
	
	// Corresponds to a key from the state collection's members, like "Off".
	@SerializedName("InitialState")
	@Expose
	String mInitialState;
	
	@SerializedName("IsEnabled")
	@Expose
	boolean mIsEnabled;
	
	@SerializedName("States")
	@Expose
	ViewModelButtonStateCollection mButtonStates;
	
	/**
	 * Runtime state name set by clicks, reverts and setIsSelected; when null, the initial state is
	 * used.
	 */
	String mCurrentStsate;

	/**
	 * Runtime only, not serialized. The state in effect before the last click.
	 */
	transient String mPreviousState;

	/**
	 * Writes local titles into the state objects rather than the actions, because getClickListener
	 * copies the current state's title onto the action on every call.
	 */
	public void useLocalResourceStringsForActionTitles() {
		ViewModelButtonState offState = mButtonStates.getOffButtonState();
		BaseViewModelAction offAction = offState.getAction();
		if(offAction != null){
			String localResourceStringTitle = offAction.getActionTitleFromLocalResourceStrings();
			if(localResourceStringTitle != null){
				offState.mTitle = localResourceStringTitle;
			}
		}
		
		ViewModelButtonState onState = mButtonStates.getOnButtonState();
		BaseViewModelAction onAction = onState.getAction();
		if(onAction != null){
			String localResourceStringTitle = onAction.getActionTitleFromLocalResourceStrings();
			if(localResourceStringTitle != null){
				onState.mTitle = localResourceStringTitle;
			}
		}
	}

	@Override
	public IViewModelButton getViewModelButton() {
		return this;
	}

	@Override
	public void setIsSelected(boolean isSelected) {
		// The literals match the ButtonStateType values, so getCurrentButtonState resolves them.
		mCurrentStsate = isSelected ? "On" : "Off";
	}
}
