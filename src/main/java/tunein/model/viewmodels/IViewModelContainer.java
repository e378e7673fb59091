package tunein.model.viewmodels;

import java.util.List;

/**
 * A view model holding cells; it flattens itself into rows for the adapter.
 */
public interface IViewModelContainer {
    /**
     * The header row, the cells and a footer row, in display order.
     */
    List<IViewModel> getViewModelItems();
}
