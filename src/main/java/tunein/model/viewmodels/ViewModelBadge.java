package tunein.model.viewmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The badge shown on a cell, named by its key.
 */
public class ViewModelBadge {
    @Expose
    @SerializedName("BadgeKey")
    public String badgeKey;
}
