package tunein.model.viewmodels;

import java.util.List;

import tunein.model.common.HeaderInfo;
import tunein.model.common.Metadata;
import tunein.model.common.PageItemInfo;

/**
 * One loaded view-model page: its rows in display order, its header, metadata and paging.
 */
public interface IViewModelCollection {
    List<IViewModel> getViewModels();

    void setViewModels(List<IViewModel> viewModels);

    HeaderInfo getHeader();

    Metadata getMetadata();

    PageItemInfo getPaging();

    /**
     * True once the page arrived without an error.
     */
    boolean isLoaded();

    /**
     * True when the page failed to load.
     */
    boolean hasError();

    void setHasError(boolean hasError);

    void setIsLoading(boolean isLoading);
}
