package tunein.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The header of a view-model page: its title and the banner image shown in the toolbar.
 */
public class HeaderInfo {
    @Expose
    @SerializedName("Title")
    String mTitle;

    @Expose
    @SerializedName("ToolbarImageUrl")
    String mToolbarImageUrl;

    public String getTitle() {
        return mTitle;
    }

    public String getToolbarImageUrl() {
        return mToolbarImageUrl;
    }
}
