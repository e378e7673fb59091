/*
 * Fills a user profile row from its UserProfileCell: logo, title and subtitle, a subtitle button,
 * two profile buttons, and a badge whose visibility follows the subscription flag.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of a {@link UserProfileCell}; a premium badge shows for a subscriber.
 */
public class UserProfileCellViewHolder extends ViewModelViewHolder {

    public UserProfileCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        UserProfileCell cell = (UserProfileCell) mModel;
        bindImage(R.id.view_model_cell_image, cell.getLogoUrl());
        // The badge is set on every bind, so a holder that showed it for a subscriber hides it
        // again for a non-subscriber.
        itemView.findViewById(R.id.view_model_cell_badge).setVisibility(cell.getIsSubscribed() ? View.VISIBLE : View.GONE);
        bindText(R.id.view_model_cell_title, cell.getTitle());
        bindText(R.id.view_model_cell_subtitle, cell.getSubtitle());
        bindButton(R.id.view_model_cell_subtitle_button, cell.getSecondarySubtitleButton());
        bindButton(R.id.view_model_cell_button1, cell.getProfileButton1());
        bindButton(R.id.view_model_cell_button2, cell.getProfileButton2());
    }
}
