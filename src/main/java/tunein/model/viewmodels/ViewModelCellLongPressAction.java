package tunein.model.viewmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What a long press on a cell opens: the options menu it names.
 */
public class ViewModelCellLongPressAction {
    @Expose
    @SerializedName("Menu")
    public String menu;
}
