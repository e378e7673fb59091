/*
 * Text row that can be expanded, with its expand label, starting line count and expanded flag read
 * from JSON by Gson. setIsExpanded lets code change the flag after parsing.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;

public class ExpandableTextCell extends ViewModelCell {

    @Expose
    @SerializedName("ExpandLabel")
    String mExpandLabel;

    /**
     * Stays 0, Java's int default, when the JSON has no "InitialLinesCount".
     */
    @Expose
    @SerializedName("InitialLinesCount")
    int mInitialLinesCount;

    @Expose
    @SerializedName("IsExpanded")
    boolean mIsExpanded;

    public ExpandableTextCell() {
        super();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_expandable_text_cell;
    }

    @Override
    protected ViewModelViewHolder getHolder(View rowView) {
        return new ExpandableTextCellViewHolder(rowView);
    }

    @Override
    public int getViewType() {
        return 29;
    }

    /**
     * True for every instance, whatever mIsExpanded holds.
     */
    public boolean isExpandable() {
        return true;
    }

    /**
     * Overwrites the value parsed from "IsExpanded", so the state in memory can differ from the
     * JSON it came from.
     */
    public void setIsExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }
}
