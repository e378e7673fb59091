package tunein.model.viewmodels.button;

import android.app.DownloadManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.IViewModelButtonUpdateListener;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.model.viewmodels.action.BaseViewModelAction;
import tunein.offline.OfflineDownloadManager;
import tunein.offline.OfflineProgram;

/**
 * A button whose state (not started, in progress, completed) follows the download of an item.
 */
public class ViewModelDownloadButton implements IViewModelButton, IViewModelButtonUpdateListener {
	@SerializedName("States")
	@Expose
	ViewModelDownloadButtonStatesCollection mButtonStates;

	@SerializedName("IsEnabled")
	@Expose
	boolean mIsEnabled;

	/**
	 * Runtime only, not serialized.
	 */
	boolean mShouldRefresh;
	String mParentCellReferenceId;

	/**
	 * The states present in the payload, in the order not started, in progress, completed.
	 */
	private List<ViewModelButtonState> getButtonStates() {
		List<ViewModelButtonState> states = new ArrayList<>();
		if (mButtonStates == null) {
			return states;
		}
		ViewModelButtonState[] all = {mButtonStates.getNotStartedButtonState(),
				mButtonStates.getInProgressButtonState(), mButtonStates.getCompletedButtonState()};
		for (ViewModelButtonState state : all) {
			if (state != null) {
				states.add(state);
			}
		}
		return states;
	}

	/**
	 * The state matching the download status of the button's item (the guide id of its actions):
	 * a topic downloaded, or a program with all its topics downloaded, is completed; a topic being
	 * downloaded (DownloadManager pending, running or paused), or a program partly downloaded, is
	 * in progress. A missing state falls back to not started.
	 */
	public ViewModelButtonState getCurrentButtonState() {
		if (mButtonStates == null) {
			return null;
		}
		String guideId = null;
		for (ViewModelButtonState state : getButtonStates()) {
			if (state.getAction() != null && state.getAction().mGuideId != null) {
				guideId = state.getAction().mGuideId;
				break;
			}
		}
		ViewModelButtonState current = null;
		if (guideId != null) {
			OfflineDownloadManager downloadManager = OfflineDownloadManager.getInstance();
			int status = downloadManager.getDownloadStatus(guideId);
			OfflineProgram program = downloadManager.getProgram(guideId);
			if (status == DownloadManager.STATUS_SUCCESSFUL
					|| (program != null && program.getTopicCount() > 0 && program.getCompleteTopicCount() == program.getTopicCount())) {
				current = mButtonStates.getCompletedButtonState();
			} else if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
					|| status == DownloadManager.STATUS_PAUSED || program != null) {
				current = mButtonStates.getInProgressButtonState();
			}
		}
		return current != null ? current : mButtonStates.getNotStartedButtonState();
	}

	@Override
	public void click(IViewModelClickListener clickListener, View savedViewForAnimationFrames) {
		OnClickListener onClickListener = getClickListener(clickListener);
		if (onClickListener != null) {
			onClickListener.onClick(savedViewForAnimationFrames);
		}
	}

	@Override
	public BaseViewModelAction getAction() {
		return getCurrentButtonState().getAction();
	}

	@Override
	public BaseViewModelAction getAction(Class<? extends BaseViewModelAction> viewModelActionToFind) {
		for (ViewModelButtonState state : getButtonStates()) {
			BaseViewModelAction action = state.getAction();
			if (action != null && viewModelActionToFind.isAssignableFrom(action.getClass())) {
				return action;
			}
		}
		return null;
	}

	@Override
	public int getBackgroundResource() {
		return 0;
	}

	@Override
	public OnClickListener getClickListener(IViewModelClickListener protocol) {
		ViewModelButtonState currentState = getCurrentButtonState();
		if (!mIsEnabled || currentState == null) {
			return null;
		}
		BaseViewModelAction action = currentState.getAction();
		if (action == null) {
			return null;
		}
		action.setTitle(currentState.getTitle());
		action.setButtonUpdateListener(this);
		return action.getClickListener(protocol);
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

	@Override
	public boolean isEnabled() {
		return mIsEnabled;
	}

	@Override
	public void setDestinationReferenceId(String destinationReferenceId) {
		for (ViewModelButtonState state : getButtonStates()) {
			BaseViewModelAction action = state.getAction();
			if (action != null) {
				action.mDestinationReferenceId = destinationReferenceId;
			}
		}
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}

	@Override
	public void setIsSelected(boolean isSelected) {
		// The download status, not a selection, decides the state.
	}

	@Override
	public void setParentCellReferenceId(String parentCellReferenceId) {
		mParentCellReferenceId = parentCellReferenceId;
		for (ViewModelButtonState state : getButtonStates()) {
			BaseViewModelAction action = state.getAction();
			if (action != null) {
				action.setParentCellReferenceId(parentCellReferenceId);
			}
		}
	}

	@Override
	public void setShouldRefresh(boolean shouldRefresh) {
		mShouldRefresh = shouldRefresh;
	}

	@Override
	public boolean showProgressBar() {
		return false;
	}

	@Override
	public void onActionClicked(IViewModelClickListener clickListener) {
		if (mShouldRefresh) {
			clickListener.onRefresh();
		}
	}

	@Override
	public void revertActionClicked() {
		// The state follows the download status, so there is nothing to revert here.
	}

	@Override
	public IViewModelButton getViewModelButton() {
		return this;
	}

	/**
	 * Points the action of every state at the given item, e.g. a downloaded program.
	 */
	public void setActionGuideIdsForOffline(String guideId) {
		for (ViewModelButtonState state : getButtonStates()) {
			BaseViewModelAction action = state.getAction();
			if (action != null) {
				action.mGuideId = guideId;
			}
		}
	}

	/**
	 * Titles each state from its action's local resource string, where the action has one.
	 */
	public void useLocalResourceStringsForActionTitles() {
		for (ViewModelButtonState state : getButtonStates()) {
			BaseViewModelAction action = state.getAction();
			if (action == null) {
				continue;
			}
			String localResourceStringTitle = action.getActionTitleFromLocalResourceStrings();
			if (localResourceStringTitle != null) {
				state.mTitle = localResourceStringTitle;
			}
		}
	}
}
