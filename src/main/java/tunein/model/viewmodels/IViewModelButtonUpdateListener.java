package tunein.model.viewmodels;

/**
 * A button that an action reports back to while and after it runs.
 */
public interface IViewModelButtonUpdateListener {
    void onActionClicked(IViewModelClickListener clickListener);

    void revertActionClicked();

    void setShouldRefresh(boolean shouldRefresh);

    IViewModelButton getViewModelButton();

    /**
     * The button's state changed; the new state is read when the row is bound again.
     */
    default void onUpdated() {
    }
}
