/** Stand-in for leanback-v17's OnItemViewClickedListener: told when an item's view is clicked. */
package android.support.v17.leanback.widget;

public interface OnItemViewClickedListener {
    void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row);
}
