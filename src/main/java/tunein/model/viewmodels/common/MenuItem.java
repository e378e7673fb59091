package tunein.model.viewmodels.common;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * One entry of a server menu; the entry's content is in item.
 */
public class MenuItem {
    @SerializedName("Item")
    public MenuItemInner item;

    /**
     * The title and the destination an entry plays.
     */
    public static class MenuItemInner {
        @SerializedName("Title")
        public String title;

        @SerializedName("GuideId")
        public String guideId;

        @SerializedName("ItemToken")
        public String itemToken;

        @SerializedName("DestinationRequestType")
        public String destinationRequestType;

        @SerializedName("DestinationUrl")
        public String destinationUrl;

        @SerializedName("DestinationReferenceId")
        public String destinationReferenceId;

        @SerializedName("DestinationInfoAttributes")
        public HashMap<String, String> destinationInfoAttributes;
    }
}
