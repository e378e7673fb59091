package tunein.model.viewmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.action.MenuAction;

/**
 * What a long press on a cell opens: its menu, listed in place or fetched.
 */
public class ViewModelCellLongPressAction {
    @Expose
    @SerializedName("Menu")
    public MenuAction menu;
}
