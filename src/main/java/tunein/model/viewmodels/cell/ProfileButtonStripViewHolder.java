package tunein.model.viewmodels.cell;

import android.view.View;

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
        throw new UnsupportedOperationException("not written yet");
    }
}
