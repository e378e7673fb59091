package tunein.model.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;
import java.util.Set;

/**
 * One row of a view-model page: a cell, a container header or a footer, shown by ViewModelAdapter.
 */
public interface IViewModel {
    /**
     * The row's view-type id, also its index in ViewModelParser.VIEW_TYPES.
     */
    int getViewType();

    RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup);

    void bindViewHolder(RecyclerView.ViewHolder viewHolder, IViewModelClickListener clickListener);

    String getReferenceId();

    /**
     * The guide id the row's download is tracked by, or null.
     */
    String getDownloadGuideId();

    /**
     * Null means visibility is unspecified, which counts as visible.
     */
    Boolean isVisible();

    void setVisible(boolean visible);

    boolean isExpandable();

    void setIsExpanded(boolean isExpanded);

    void setExpanderContentIsExpanded(boolean isExpanded);

    boolean isDownloadsContainer();

    List<IViewModel> getViewModelItems();

    void processDownloads(Set<String> downloadIds);

    void processOffline();
}
