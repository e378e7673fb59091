/*
 * Binds the title and text and caps the text's lines while the cell is collapsed, showing the
 * expand label only then. Tapping the label marks the cell expanded and binds again.
 */
package tunein.model.viewmodels.cell;

import android.view.View;
import android.widget.TextView;

import tunein.library.R;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;

/**
 * Row holder of an {@link ExpandableTextCell}: the text is cut to its initial lines until the
 * expand label is tapped.
 */
public class ExpandableTextCellViewHolder extends ViewModelViewHolder {

    public ExpandableTextCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
        final ExpandableTextCell cell = (ExpandableTextCell) mModel;
        bindText(R.id.view_model_cell_title, cell.getTitle());
        TextView text = bindText(R.id.view_model_cell_text, cell.getSubtitle());
        // Example: not expanded with mInitialLinesCount 3 caps the text at 3 lines and gives the
        // label its text; a count of 0 or below never collapses.
        boolean collapsed = !cell.mIsExpanded && cell.mInitialLinesCount > 0;
        text.setMaxLines(collapsed ? cell.mInitialLinesCount : Integer.MAX_VALUE);
        TextView expandLabel = bindText(R.id.view_model_cell_more, collapsed ? cell.mExpandLabel : null);
        expandLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cell.setIsExpanded(true);
                // Binding again applies the expanded state at once: no line cap and a null label
                // text.
                bind();
            }
        });
    }
}
