package tunein.model.viewmodels;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import tunein.model.viewmodels.action.BaseViewModelAction;
import tunein.model.viewmodels.action.MenuAction;

/**
 * The page that hosts view models (ViewModelFragment and its subclasses): cells, buttons and
 * actions report their clicks to it.
 */
public interface IViewModelClickListener {
    Activity getActivity();

    /**
     * The button of the page header, or null.
     */
    IViewModelButton getHeaderButton();

    /**
     * The button being clicked, or null.
     */
    IViewModelButton getCurrentButton();

    String getCurrentContextName();

    /**
     * Starts the intent, for a result unless requestCode is -1.
     */
    void onItemClick(Intent intent, int requestCode);

    void onItemClick(String guideId);

    void onExpandCollapseItemClick(String itemId, String referenceId, boolean isExpanded);

    void onGrowShrinkItemClick(String itemId, String referenceId, boolean isGrown);

    /**
     * A long press on a cell asked for its menu; the view is the cell's row.
     */
    void onOptionsMenu(MenuAction menu, View anchorView);

    void onOptionsMenuItemClick(BaseViewModelAction action);

    /**
     * A menu item of a cell's options menu was chosen.
     */
    void onViewModelItemClick(View view, IViewModelButton button, BaseViewModelAction action);

    void onRefresh();
}
