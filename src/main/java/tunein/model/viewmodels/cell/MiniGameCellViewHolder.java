/*
 * Fills a compact game row from its MiniGameCell: left and right images, the separator in the
 * subtitle view, the title, and the subtitle button. Unlike GameCellViewHolder it binds no status
 * text and no play button.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of a {@link MiniGameCell}.
 */
public class MiniGameCellViewHolder extends ViewModelViewHolder {

    public MiniGameCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        MiniGameCell cell = (MiniGameCell) mModel;
        bindImage(R.id.view_model_cell_image, cell.getLeftImage());
        bindText(R.id.view_model_cell_subtitle, cell.getSeparator());
        bindImage(R.id.view_model_cell_image2, cell.getRightImage());
        bindText(R.id.view_model_cell_title, cell.getTitle());
        bindButton(R.id.view_model_cell_subtitle_button, cell.getSubtitleButton());
    }
}
