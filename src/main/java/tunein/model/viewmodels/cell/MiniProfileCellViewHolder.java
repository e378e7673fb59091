/*
 * Fills a compact profile row from its MiniProfileCell: the logo, title and subtitle, plus the
 * subtitle button.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of a {@link MiniProfileCell}.
 */
public class MiniProfileCellViewHolder extends ViewModelViewHolder {

    public MiniProfileCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        MiniProfileCell cell = (MiniProfileCell) mModel;
        bindImage(R.id.view_model_cell_image, cell.getLogoUrl());
        bindText(R.id.view_model_cell_title, cell.getTitle());
        bindText(R.id.view_model_cell_subtitle, cell.getSubtitle());
        // The button goes to the subtitle button view, not to a numbered button slot.
        bindButton(R.id.view_model_cell_subtitle_button, cell.getSubtitleButton());
    }
}
