/*
 * Holds the menu buttons read from the Items array and, on click, turns them into an Android
 * PopupMenu whose entries forward their button and its action to the parent's
 * onViewModelItemClick. It can also find the first button that carries a given action type.
 * setParentCellReferenceId pushes a parent cell reference id down to every button.
 */
package tunein.model.viewmodels.common;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.model.viewmodels.action.BaseViewModelAction;

public class ViewModelOptionsMenu {
    @Expose
    @SerializedName("Items")
    public IViewModelButton[] mMenuItems;

    private String mParentReferenceId;

    /**
     * Returns the first item, in array order, whose getAction(actionType) is non-null; returns
     * null for a missing or empty array or when no item matches.
     */
    public IViewModelButton getButtonWithAction(Class<? extends BaseViewModelAction> actionType) {
        IViewModelButton item = null;
        if (mMenuItems != null && mMenuItems.length >= 1) {
            for (IViewModelButton menuItem : mMenuItems) {
                if (menuItem.getAction(actionType) != null) {
                    item = menuItem;
                    break;
                }
            }
        }
        return item;
    }

    /**
     * Builds a new popup on every click, anchored to the clicked view, with one entry per button
     * titled by getTitle in array order; a null array shows an empty popup.
     */
    public View.OnClickListener getClickListener(final IViewModelClickListener parentActivity, final View currentHolder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(parentActivity.getActivity(), v);

                Menu menu = popup.getMenu();

                if (mMenuItems != null) {
                    for (IViewModelButton button : mMenuItems) {
                        MenuItem menuItem = menu.add(button.getTitle());
                        menuItem.setOnMenuItemClickListener(getMenuItemClickListener(button, parentActivity, currentHolder));
                    }
                }

                popup.show();
            }
        };
    }

    public MenuItem.OnMenuItemClickListener getMenuItemClickListener(final IViewModelButton button, final IViewModelClickListener parentActivity, final View currentHolder) {
        return new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                parentActivity.onViewModelItemClick(currentHolder, button, button.getAction());
                // Returning true marks the menu click as handled.
                return true;
            }
        };
    }

    /**
     * Stores the id and copies it to every item so their actions can refer back to the owning
     * cell.
     */
    public void setParentCellReferenceId(String parentReferenceId) {
        mParentReferenceId = parentReferenceId;
        if (mMenuItems != null) {
            for (IViewModelButton mMenuItem : mMenuItems) {
                mMenuItem.setParentCellReferenceId(parentReferenceId);

            }
        }
    }
}
