package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.ViewModelCellAction;
import tunein.model.viewmodels.action.ProfileAction;
import tunein.offline.OfflineProgram;

/**
 * Cell showing a square logo with a title and subtitle, e.g. a downloaded program.
 */
public class SquareImageCell extends ViewModelCell {

    /**
     * A cell for a downloaded program whose tap opens the program's profile.
     */
    public static SquareImageCell createCellForOfflineProgram(OfflineProgram offlineProgram) {
        SquareImageCell cell = new SquareImageCell();
        cell.setTitle(offlineProgram.getTitle());
        cell.setSubtitle(offlineProgram.getSubtitle());
        cell.setLogoUrl(offlineProgram.getLogoUrl());
        ProfileAction profileAction = new ProfileAction();
        profileAction.mGuideId = offlineProgram.getProgramId();
        ViewModelCellAction cellAction = new ViewModelCellAction();
        cellAction.setProfileAction(profileAction);
        cell.setViewModelCellAction(cellAction);
        return cell;
    }

    @Override
    protected int getLayoutId() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    protected ViewModelViewHolder getHolder(View rowView) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
