/*
 * Fills a strip of three button slots from its ProfileButtonStrip, with no text or image. The
 * primary, secondary and tertiary buttons go to slots one, two and three in that order.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of a {@link ProfileButtonStrip}.
 */
public class ProfileButtonStripViewHolder extends ViewModelViewHolder {

    public ProfileButtonStripViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        ProfileButtonStrip cell = (ProfileButtonStrip) mModel;
        bindButton(R.id.view_model_cell_button1, cell.getPrimaryButton());
        bindButton(R.id.view_model_cell_button2, cell.getSecondaryButton());
        bindButton(R.id.view_model_cell_button3, cell.getTertiaryButton());
    }
}
