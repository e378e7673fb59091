/*
 * Fills an upcoming game row from its EnhancedUpcomingGameCell. Team logos and names go into
 * paired views, the cell title into the subtitle view, the game info lines into one text view, and
 * the primary button into the first slot.
 */
package tunein.model.viewmodels.cell;

import android.text.TextUtils;
import android.view.View;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of an {@link EnhancedUpcomingGameCell}; the game info lines are shown one a line.
 */
public class EnhancedUpcomingGameCellViewHolder extends ViewModelViewHolder {

    public EnhancedUpcomingGameCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        EnhancedUpcomingGameCell cell = (EnhancedUpcomingGameCell) mModel;
        bindImage(R.id.view_model_cell_image, cell.getFirstTeamLogoUrl());
        bindText(R.id.view_model_cell_title, cell.getFirstTeamName());
        bindImage(R.id.view_model_cell_image2, cell.getSecondTeamLogoUrl());
        bindText(R.id.view_model_cell_title2, cell.getSecondTeamName());
        bindText(R.id.view_model_cell_subtitle, cell.getTitle());
        // The lines are joined with newlines, so ["Sat 7pm", "Home stadium"] shows as two lines;
        // with no game info list the text view gets null.
        bindText(R.id.view_model_cell_text, cell.getGameInfo() == null ? null : TextUtils.join("\n", cell.getGameInfo()));
        bindButton(R.id.view_model_cell_button1, cell.getPrimaryButton());
    }
}
