package tunein.model.viewmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.common.HeaderInfo;
import tunein.model.common.Metadata;
import tunein.model.common.PageItemInfo;

/**
 * The JSON body of a view-model page, as ViewModelParser reads it: the header, the top-level
 * containers (or cells), the metadata and the paging info.
 */
public class ViewModelResponseContainer {
    @Expose
    @SerializedName("Header")
    public HeaderInfo mHeader;

    @Expose
    @SerializedName("Items")
    public ViewModel[] mViewModels;

    @Expose
    @SerializedName("Metadata")
    public Metadata mMetadata;

    @Expose
    @SerializedName("Paging")
    public PageItemInfo mPaging;
}
