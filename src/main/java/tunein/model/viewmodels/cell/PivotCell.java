/*
 * Pivot row whose icon is chosen from an "IconKey" string parsed by Gson. It ties the pivot layout
 * to PivotViewHolder with view type 30.
 */
package tunein.model.viewmodels.cell;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;

public class PivotCell extends ViewModelCell {

    @Expose
    @SerializedName("IconKey")
    String mIconKey;

    public PivotCell() {
        super();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_view_model_pivot_cell;
    }

    @Override
    protected ViewModelViewHolder getHolder(View rowView) {
        return new PivotViewHolder(rowView);
    }

    @Override
    public int getViewType() {
        return 30;
    }

    public int getIconResourceId() {
        // Checked first because a switch on a null String throws NullPointerException;
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(mIconKey)) {
            return R.drawable.playlist_icon;
        }
        // Every listed key and any unlisted key end on R.drawable.playlist_icon, so "queue" and an
        // unknown key such as "foo" get the same drawable.
        switch (mIconKey) {
            case "queue":
                return R.drawable.playlist_icon;
            case "continue-listening":
                return R.drawable.playlist_icon;
            case "new-episodes":
                return R.drawable.playlist_icon;
        }

        return R.drawable.playlist_icon;
    }
}
