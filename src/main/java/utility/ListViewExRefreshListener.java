package utility;

/**
 * Told when the user pulls a ListViewEx to refresh it.
 */
public interface ListViewExRefreshListener {
    void onRefresh(ListViewEx listView);
}
