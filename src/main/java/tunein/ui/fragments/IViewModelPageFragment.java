package tunein.ui.fragments;

/**
 * A fragment that shows a page of view models (the browse and profile pages).
 */
public interface IViewModelPageFragment {
}
