/*
 * Flattens a parsed response container into one list of rows and keeps the page's header, metadata
 * and paging alongside it. The loading and error flags are set from outside, and isLoaded combines
 * them. The no-argument constructor leaves every field null, so getViewModels returns null until
 * setViewModels is called.
 */
package tunein.model.viewmodels;

import java.util.ArrayList;
import java.util.List;

import tunein.model.common.HeaderInfo;
import tunein.model.common.Metadata;
import tunein.model.common.PageItemInfo;

/**
 * A view-model page as the adapter shows it: each top-level item is flattened into its rows
 * (a container gives its header, its cells and its footer).
 */
public class ViewModelCollection implements IViewModelCollection {
    private List<IViewModel> mViewModels;
    private HeaderInfo mHeader;
    private Metadata mMetadata;
    private PageItemInfo mPaging;
    private boolean mHasError;
    private boolean mIsLoading;

    public ViewModelCollection() {
    }

    /**
     * The container must not be null. Header, metadata and paging are kept by reference.
     */
    public ViewModelCollection(ViewModelResponseContainer container) {
        mHeader = container.mHeader;
        mMetadata = container.mMetadata;
        mPaging = container.mPaging;
        // The list is created even when the response has no items, so this constructor never
        // leaves getViewModels null.
        mViewModels = new ArrayList<>();
        if (container.mViewModels != null) {
            for (ViewModel viewModel : container.mViewModels) {
                // The parser leaves null for items of an unknown view type; they are dropped.
                if (viewModel == null) {
                    continue;
                }
                // Each top-level item contributes its own rows, in order, and null rows are
                // skipped. Example: items [A, null, B], where A yields rows a1, a2 and B yields
                // b1, give [a1, a2, b1].
                for (IViewModel item : viewModel.getViewModelItems()) {
                    if (item != null) {
                        mViewModels.add(item);
                    }
                }
            }
        }
    }

    @Override
    public List<IViewModel> getViewModels() {
        return mViewModels;
    }

    @Override
    public void setViewModels(List<IViewModel> viewModels) {
        // Keeps the given list itself, so later changes to it show through getViewModels.
        mViewModels = viewModels;
    }

    @Override
    public HeaderInfo getHeader() {
        return mHeader;
    }

    @Override
    public Metadata getMetadata() {
        return mMetadata;
    }

    @Override
    public PageItemInfo getPaging() {
        return mPaging;
    }

    @Override
    public boolean isLoaded() {
        // True only when neither flag is set. A fresh object, with both flags false, already
        // counts as loaded, and setting either flag makes it false.
        return !mIsLoading && !mHasError;
    }

    @Override
    public boolean hasError() {
        return mHasError;
    }

    @Override
    public void setHasError(boolean hasError) {
        mHasError = hasError;
    }

    @Override
    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }
}
