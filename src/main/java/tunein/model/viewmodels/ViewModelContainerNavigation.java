/*
 * Holds a container's navigation title and action, and turns the first non-null action into a
 * click listener that carries the activity title set beforehand.
 */
package tunein.model.viewmodels;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.action.BaseViewModelAction;

/**
 * Navigation data of a container: a title and the action run when it is clicked.
 */
public class ViewModelContainerNavigation
        implements IViewModelAction {
    @Expose
    @SerializedName("Title")
    private String mTitle;
    @Expose
    @SerializedName("Action")
    private ViewModelCellAction mAction;
    /**
     * Set through setActivityTitle; ViewModelContainer.getViewModelPivot passes the container
     * title, so this stays null if getClickListener runs first.
     */
    String mActivityTitle;

    @Override
    public View.OnClickListener getClickListener(
            final IViewModelClickListener viewModelClickListener) {
        if (mAction == null) {
            return null;
        }

        final BaseViewModelAction[] actionList = mAction.getActions();
        for (final BaseViewModelAction action : actionList) {
            if (action == null) {
                continue;
            }
            // The title is pushed onto the action before its listener is requested; only the first
            // non-null action in getActions order is used.
            action.setTitle(mActivityTitle);
            return action.getClickListener(viewModelClickListener);
        }
        return null;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setActivityTitle(final String title) {
        mActivityTitle = title;
    }
}
