/*
 * Fills a game row from its GameCell. The left and right images go into the two image views, the
 * separator into the subtitle view, the title and game status into the title and text views, and
 * the play button into the first button slot.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of a {@link GameCell}.
 */
public class GameCellViewHolder extends ViewModelViewHolder {

    public GameCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        GameCell cell = (GameCell) mModel;
        bindImage(R.id.view_model_cell_image, cell.getLeftImage());
        bindText(R.id.view_model_cell_subtitle, cell.getSeparator());
        bindImage(R.id.view_model_cell_image2, cell.getRightImage());
        bindText(R.id.view_model_cell_title, cell.getTitle());
        bindText(R.id.view_model_cell_text, cell.getGameStatus());
        bindButton(R.id.view_model_cell_button1, cell.getPlayButton());
    }
}
