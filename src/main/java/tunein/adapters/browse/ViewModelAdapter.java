package tunein.adapters.browse;

import android.support.annotation.VisibleForTesting;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import tunein.model.common.PageItemInfo;
import tunein.model.viewmodels.IViewModel;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.utils.ViewModelParser;

/**
 * Shows only the visible subset of a list of view models, where a null isVisible() counts as
 * visible. All items, visible or not, are also grouped by reference id so expanders can act on
 * them.
 */
public class ViewModelAdapter extends RecyclerView.Adapter {

    protected List<? extends IViewModel> mAllItems;
    protected List<IViewModel> mVisibleItems;
    /**
     * This holds View models with the same referenceId. This will be used to manage view model
     * interactions on expander views
     */
    protected HashMap<String, List<? extends IViewModel>> mReferenceIdsMap;
    private ViewModelParser mViewModelParser = new ViewModelParser();
    private IViewModelClickListener mClickListener;
    private IViewModelScrollListener mScrollListener;

    public ViewModelAdapter(List<? extends IViewModel> allItems) {
        updateList(allItems);
    }

    public ViewModelAdapter(
            List<? extends IViewModel> allItems, IViewModelScrollListener scrollListener,
            IViewModelClickListener clickListener) {
        updateList(allItems);
        mScrollListener = scrollListener;
        mClickListener = clickListener;
    }

    /**
     * Returns -1 before the visible list exists, so checkPosition rejects every position then.
     */
    private int getSize() {
        return mVisibleItems == null ? -1 : mVisibleItems.size();
    }

    /**
     * A range is usable only with a non-negative start and a count of at least one. Any other
     * range makes setList fall back to a full refresh.
     */
    private boolean isValidRange(Pair<Integer, Integer> range) {
        return range != null && range.first >= 0 && range.second > 0;
    }

    private void updateList(List<? extends IViewModel> allItems) {
        mAllItems = allItems;
        updateVisibleItemsAndReferenceIdsMap();
    }

    /**
     * This method will initialise the visible items list and  a reference ids map
     * a viewModel should be in the visible items if null or isVisible is true
     * a viewModel should be in the reference map (based in the refernceId) regardless of isVisible
     */
    private void updateVisibleItemsAndReferenceIdsMap() {
        // Both collections are rebuilt from scratch, so items missing from the new list also drop
        // out of the map. Items with a null reference id stay out of the map, and items sharing an
        // id keep their list order.
        mVisibleItems = new ArrayList<>();
        mReferenceIdsMap = new HashMap<>();

        for (IViewModel model : mAllItems) {

            if (model.isVisible() == null || model.isVisible()) {
                mVisibleItems.add(model);
            }

            String referenceId = model.getReferenceId();
            if (referenceId != null) {
                List<IViewModel> list = (List<IViewModel>) mReferenceIdsMap.get(referenceId);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(model);
                mReferenceIdsMap.put(referenceId, list);
            }
        }
    }

    protected boolean checkPosition(int position) {
        return position < getSize();
    }

    public List<? extends IViewModel> getAllItems() {
        return Collections.unmodifiableList(mAllItems);
    }

    @Override public int getItemCount() {
        return mVisibleItems != null ? mVisibleItems.size() : 0;
    }

    @Override public int getItemViewType(int position) {
        // Positions past the end of the visible list map to view type 0.
        return checkPosition(position) ? mVisibleItems.get(position).getViewType() : 0;
    }

    /**
     * Returns null for a null or empty id, for an unknown id, or before the map is built.
     */
    public List<? extends IViewModel> getItemsByReferenceId(String referenceId) {
        List<? extends IViewModel> viewModel = null;
        if (mReferenceIdsMap != null && !TextUtils.isEmpty(referenceId)) {
            viewModel = mReferenceIdsMap.get(referenceId);
        }
        return viewModel;
    }

    @VisibleForTesting public List<IViewModel> getVisibleItems() {
        return Collections.unmodifiableList(mVisibleItems);
    }

    /**
     * Method to set the expander content state of every view model sharing the referenceId
     *
     * @param referenceId : This will match up with the expander, this is how we know which view
     *                    models to update
     * @param isExpanded  : The expander content state to set on any view model that has the same
     *                    referenceId
     */
    public void growShrinkViews(String referenceId, boolean isExpanded) {

        // Every item sharing the id gets the state, hidden ones included. The visible list is not
        // rebuilt because visibility does not change here.
        if (referenceId != null) {
            List<? extends IViewModel> list = mReferenceIdsMap.get(referenceId);
            if (list != null) {
                for (IViewModel model : list) {
                    model.setExpanderContentIsExpanded(isExpanded);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (checkPosition(position)) {
            mVisibleItems.get(position).bindViewHolder(holder, mClickListener);
            // Asks for the next page once binding passes three quarters of the visible list. With
            // 20 items that is position 16 and beyond, and every such bind calls the listener
            // again.
            if (mScrollListener != null && position > 0.75 * getSize()) {
                mScrollListener.loadNextPage();
            }
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType indexes straight into the parser's VIEW_TYPES table, so it must be a value
        // that getItemViewType returned.
        IViewModel viewModel = mViewModelParser.VIEW_TYPES[viewType];
        return viewModel.getViewHolder(parent);
    }

    public void setClickListener(IViewModelClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * A valid range from the page info announces only those rows as inserted, which relies on the
     * new list holding the old items outside that range. Otherwise the whole list is redrawn.
     */
    public void setList(List<? extends IViewModel> allItems, PageItemInfo pageItemInfo) {
        updateList(allItems);
        boolean isRefreshed = false;

        if (pageItemInfo != null) {
            Pair<Integer, Integer> range = pageItemInfo.getRange();
            if (isValidRange(range)) {
                notifyItemRangeInserted(range.first, range.second);
                isRefreshed = true;
            }
        }

        if (!isRefreshed) {
            notifyDataSetChanged();
        }
    }

    /**
     * Method to toggle the visibleItems list based on outcome of isExpanded and updating each item
     * Most items follow the same behaviour (toggle visibility) based on isExpanded param,
     * but expandable items are expanded instead
     *
     * @param referenceId : This will match up with the expander, this is how we know which view
     *                    models to show or hide
     * @param isExpanded  : When it's true we need to show any view model that has the same
     *                    referenceId,
     *                    if false will hide any view model that has the same referenceId
     */
    public void showHideViews(String referenceId, boolean isExpanded) {
        if (referenceId != null) {
            List<? extends IViewModel> list = mReferenceIdsMap.get(referenceId);
            if (list != null) {
                for (IViewModel model : list) {
                    // Expandable items are expanded or collapsed with the group. Items whose
                    // visibility is null are always shown and are left untouched.
                    if (model.isExpandable()) {
                        model.setIsExpanded(isExpanded);
                    } else if (model.isVisible() != null) {
                        model.setVisible(isExpanded);
                    }
                }
            }
        }
        // Visibility has just changed, so the visible list must be rebuilt before notifying, or
        // positions would point at stale items.
        updateVisibleItemsItemsList();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds only the visible list; the reference id map stays as the last updateList built it.
     */
    public void updateVisibleItemsItemsList() {
        mVisibleItems = new ArrayList<>();

        for (IViewModel model : mAllItems) {
            if (model.isVisible() == null || model.isVisible()) {
                mVisibleItems.add(model);
            }
        }
    }

    public interface IViewModelScrollListener {
        void loadNextPage();
    }
}
