/*
 * Binds the image url, title, subtitle and the two prompt buttons to the image, title, subtitle
 * and first two button views. Each value goes to the bind helpers as the cell returns it, null
 * included.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of a {@link PromptCell}: whichever of image, title and two buttons it has.
 */
public class PromptCellViewHolder extends ViewModelViewHolder {

    public PromptCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        PromptCell cell = (PromptCell) mModel;
        bindImage(R.id.view_model_cell_image, cell.getImageUrl());
        bindText(R.id.view_model_cell_title, cell.getTitle());
        bindText(R.id.view_model_cell_subtitle, cell.getSubtitle());
        bindButton(R.id.view_model_cell_button1, cell.getPromptButton1());
        bindButton(R.id.view_model_cell_button2, cell.getPromptButton2());
    }
}
