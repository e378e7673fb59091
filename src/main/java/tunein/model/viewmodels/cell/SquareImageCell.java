/*
 * Builds and shows square logo rows. The factory turns a downloaded program into a cell whose cell
 * action carries a ProfileAction for the program id. The cell reports its own layout, holder and
 * view type 2, so its rows get the square image holder.
 */
package tunein.model.viewmodels.cell;

import android.view.View;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.ViewModelCellAction;
import tunein.model.viewmodels.action.ProfileAction;
import tunein.model.viewmodels.container.IWidgetBase;
import tunein.offline.OfflineProgram;

/**
 * Cell showing a square logo with a title and subtitle, e.g. a downloaded program.
 */
public class SquareImageCell extends ViewModelCell implements IWidgetBase {

    /**
     * A cell for a downloaded program whose tap opens the program's profile.
     */
    public static SquareImageCell createCellForOfflineProgram(OfflineProgram offlineProgram) {
        SquareImageCell cell = new SquareImageCell();
        cell.setTitle(offlineProgram.getTitle());
        cell.setSubtitle(offlineProgram.getSubtitle());
        cell.setLogoUrl(offlineProgram.getLogoUrl());
        ProfileAction profileAction = new ProfileAction();
        // The profile action gets only the guide id; a tap opens the program's profile page
        // through ProfileAction's guide page listener.
        profileAction.mGuideId = offlineProgram.getProgramId();
        ViewModelCellAction cellAction = new ViewModelCellAction();
        cellAction.setProfileAction(profileAction);
        cell.setViewModelCellAction(cellAction);
        return cell;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_view_model_square_image_cell;
    }

    @Override
    protected ViewModelViewHolder getHolder(View rowView) {
        return new SquareImageCellViewHolder(rowView);
    }

    @Override
    public int getViewType() {
        // Differs from ViewModelContainerFooterCell's 3, so the two cell kinds report different
        // view types.
        return 2;
    }

    /**
     * Row holder of a square image cell: logo, title and subtitle.
     */
    static class SquareImageCellViewHolder extends ViewModelViewHolder {
        SquareImageCellViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind() {
            // The holder reads the cell through mModel, which must be set before bind; it binds no
            // buttons.
            SquareImageCell cell = (SquareImageCell) mModel;
            bindImage(R.id.view_model_cell_image, cell.getLogoUrl());
            bindText(R.id.view_model_cell_title, cell.getTitle());
            bindText(R.id.view_model_cell_subtitle, cell.getSubtitle());
        }
    }
}
