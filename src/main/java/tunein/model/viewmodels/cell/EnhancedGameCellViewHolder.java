/*
 * Fills a live game row from its EnhancedLiveGameCell. Each team's logo and name go into paired
 * image and title views, the cell title into the subtitle view, and the play button into the first
 * button slot.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of an {@link EnhancedLiveGameCell}.
 */
public class EnhancedGameCellViewHolder extends ViewModelViewHolder {

    public EnhancedGameCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        // mModel must be an EnhancedLiveGameCell when bind runs, or the cast throws.
        EnhancedLiveGameCell cell = (EnhancedLiveGameCell) mModel;
        bindImage(R.id.view_model_cell_image, cell.getFirstTeamLogoUrl());
        bindText(R.id.view_model_cell_title, cell.getFirstTeamName());
        bindImage(R.id.view_model_cell_image2, cell.getSecondTeamLogoUrl());
        bindText(R.id.view_model_cell_title2, cell.getSecondTeamName());
        bindText(R.id.view_model_cell_subtitle, cell.getTitle());
        bindButton(R.id.view_model_cell_button1, cell.getPlayButton());
    }
}
