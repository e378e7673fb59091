package tunein.model.viewmodels;

/**
 * A button that an action reports back to while and after it runs.
 */
public interface IViewModelButtonUpdateListener {
    void onActionClicked(IViewModelClickListener clickListener);

    void revertActionClicked();

    void setShouldRefresh(boolean shouldRefresh);

    IViewModelButton getViewModelButton();

    void onUpdated();
}
