package tunein.model.explore;

import com.google.gson.annotations.SerializedName;

import tunein.model.common.GuideItem;

/**
 * The JSON body of an explore query: groups of guide items, each with its children.
 */
public class ExploreResponseModel {
    @SerializedName("Items")
    public GuideItem[] mExploreGroups;
}
