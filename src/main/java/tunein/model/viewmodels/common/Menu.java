package tunein.model.viewmodels.common;

import com.google.gson.annotations.SerializedName;

/**
 * A menu fetched from the server: its title and its items.
 */
public class Menu {
    @SerializedName("Title")
    public String title;

    @SerializedName("Items")
    public MenuItem[] items;
}
