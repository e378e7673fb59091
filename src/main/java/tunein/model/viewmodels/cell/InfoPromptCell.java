/*
 * Prompt row made of an expander content part and an expander footer, which Gson reads from the
 * "Content" and "Footer" keys. It pairs them with the info prompt layout, InfoPromptCellViewHolder
 * and view type 17.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.library.R;
import tunein.model.viewmodels.ExpanderContent;
import tunein.model.viewmodels.ExpanderFooter;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;

public class InfoPromptCell extends ViewModelCell {

    @Expose
    @SerializedName("Content")
    ExpanderContent mContent;

    @Expose
    @SerializedName("Footer")
    ExpanderFooter mFooter;

    @Override
    protected int getLayoutId() {
        return R.layout.row_info_prompt_cell;
    }

    @Override
    protected ViewModelViewHolder getHolder(View rowView) {
        return new InfoPromptCellViewHolder(rowView);
    }

    @Override
    public int getViewType() {
        return 17;
    }

    /**
     * Returns the parsed object itself, or null if "Content" was missing; getFooter follows the
     * same rule for "Footer".
     */
    public ExpanderContent getContent() {
        return mContent;
    }

    public ExpanderFooter getFooter() {
        return mFooter;
    }
}
