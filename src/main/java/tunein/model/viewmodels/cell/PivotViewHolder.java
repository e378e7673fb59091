/*
 * Fills a pivot row with a local icon and the cell title.
 */
package tunein.model.viewmodels.cell;

import android.view.View;
import android.widget.ImageView;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of a {@link PivotCell}.
 */
public class PivotViewHolder extends ViewModelViewHolder {

    public PivotViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        PivotCell cell = (PivotCell) mModel;
        ImageView icon = (ImageView) itemView.findViewById(R.id.view_model_cell_image);
        // The icon is a drawable resource id set straight on the ImageView, not a url given to
        // bindImage as in other rows.
        icon.setImageResource(cell.getIconResourceId());
        bindText(R.id.view_model_cell_title, cell.getTitle());
    }
}
