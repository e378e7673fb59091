package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of a {@link EnhancedLiveGameCell}.
 */
public class EnhancedGameCellViewHolder extends ViewModelViewHolder {

    public EnhancedGameCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        throw new UnsupportedOperationException("not written yet");
    }
}
