package tunein.model.profile;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body of a profile request: the profile's item.
 */
public class Profile {
    @SerializedName("Item")
    private ProfileItem mItem;

    public ProfileItem getItem() {
        return mItem;
    }
}
