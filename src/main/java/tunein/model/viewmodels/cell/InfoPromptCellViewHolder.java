/*
 * Fills an info prompt row from its InfoPromptCell: the title, the text of its content, and the
 * button type of the footer's primary button.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of an {@link InfoPromptCell}.
 */
public class InfoPromptCellViewHolder extends ViewModelViewHolder {

    public InfoPromptCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        InfoPromptCell cell = (InfoPromptCell) mModel;
        bindText(R.id.view_model_cell_title, cell.getTitle());
        bindText(R.id.view_model_cell_text, cell.getContent() == null ? null : cell.getContent().getText());
        // Each level may be missing: with no footer or no primary button the slot gets null.
        bindButton(R.id.view_model_cell_button1, (cell.getFooter() == null || cell.getFooter().getPrimaryButton() == null)
                ? null : cell.getFooter().getPrimaryButton().getViewModelButtonType());
    }
}
