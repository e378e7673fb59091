package tunein.model.viewmodels;

/**
 * A view model that can be launched straight away, e.g. the first playable search result.
 */
public interface IViewModelQuickLaunchAction {
    ViewModelCellQuickAction getQuickAction();
}
