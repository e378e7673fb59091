/*
 * Shows a status row. bind sets the status icon from the cell's status key, the title, subtitle,
 * expander text and more button, and hands the options menu the cell's reference id.
 * setClickListener wires the options view to that menu's listener.
 */
package tunein.model.viewmodels.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import tunein.library.R;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.common.ViewModelOptionsMenu;

/**
 * Row holder of a {@link StatusCell}: its status icon, the expander text while grown, its more
 * button and its options menu.
 */
public class StatusCellViewHolder extends ViewModelViewHolder {

    public StatusCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        StatusCell cell = (StatusCell) mModel;
        ImageView status = (ImageView) itemView.findViewById(R.id.view_model_cell_status);
        // A null or empty key gives 0, which clears the image and hides the view; any other key
        // goes through StatusCell's lookup, and a 0 from it hides the view too.
        int statusDrawable = TextUtils.isEmpty(cell.getStatusKey()) ? 0 : StatusCell.getStatusDrawableForKey(cell.getStatusKey());
        status.setImageResource(statusDrawable);
        status.setVisibility(statusDrawable == 0 ? View.GONE : View.VISIBLE);
        bindText(R.id.view_model_cell_title, cell.getTitle());
        bindText(R.id.view_model_cell_subtitle, cell.getSubtitle());
        // The text view gets the expander content only while that content is expanded and present;
        // otherwise it gets null.
        bindText(R.id.view_model_cell_text, (cell.isExpanderContentExpanded() && cell.getExpanderContent() != null)
                ? cell.getExpanderContent().getText() : null);
        bindButton(R.id.view_model_cell_button1, cell.getMoreButton());
        ViewModelOptionsMenu menu = cell.getOptionsMenu();
        if (menu != null) {
            menu.setParentCellReferenceId(cell.getReferenceId());
        }
        itemView.findViewById(R.id.view_model_cell_options).setVisibility(menu == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setClickListener(IViewModelClickListener clickListener) {
        super.setClickListener(clickListener);
        // The menu is read from mModel here, so the model must be set first; with no menu the
        // options view keeps whatever listener it had.
        ViewModelOptionsMenu menu = mModel.getOptionsMenu();
        if (menu != null) {
            itemView.findViewById(R.id.view_model_cell_options).setOnClickListener(menu.getClickListener(clickListener, itemView));
        }
    }
}
