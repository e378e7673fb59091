package tunein.model.viewmodels;

import android.app.Activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.action.BaseViewModelAction;
import tunein.model.viewmodels.action.PlayAction;

/**
 * The action a cell runs when it is launched without a tap, e.g. playing the first search result.
 */
public class ViewModelCellQuickAction {
    @Expose
    @SerializedName("Action")
    ViewModelCellAction mAction;

    /**
     * Plays the item when the action is a play action. Returns true only when it did.
     */
    public boolean executeAction(Activity activity) {
        BaseViewModelAction action = (mAction == null) ? null : mAction.getAction();
        if (!(action instanceof PlayAction)) {
            return false;
        }
        ((PlayAction) action).play();
        return true;
    }
}
