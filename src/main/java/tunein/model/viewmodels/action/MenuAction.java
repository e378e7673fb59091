/*
 * Shows a list dialog of menu entries in one of two ways. When a destination request type is set,
 * the menu is fetched from a url built from the destination info. A loading dialog stays up until
 * the response arrives, and each fetched entry plays its item through a new PlayAction. Otherwise
 * the dialog is built from the local button array, and each entry runs that button's own action
 * click listener against the tapped view. getClickListener gives null, so callers must use
 * onClick(Activity, listener, view) instead.
 */
package tunein.model.viewmodels.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tunein.base.network.request.BaseRequest;
import tunein.base.views.ContextMenuItem;
import tunein.library.R;
import tunein.model.viewmodels.IViewModelAction;
import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.model.viewmodels.ViewModelUrlGenerator;
import tunein.model.viewmodels.button.ViewModelButton;
import tunein.model.viewmodels.common.Menu;
import tunein.model.viewmodels.common.MenuItem;
import tunein.network.NetworkRequestExecutor;
import tunein.network.RequestExecutionInfo;
import tunein.network.RequestListener;
import tunein.network.requestfactory.ViewModelRequestFactory;
import tunein.ui.helpers.UIUtils;

/**
 * MenuAction class. This action should fetch a menu, or display a local menu
 */
public class MenuAction extends BaseViewModelAction {
    /**
     * Local menu entries, used only when mDestinationRequestType is empty. Each one is turned into
     * its concrete button type before its title and action are read.
     */
    @SerializedName("Items") @Expose protected ViewModelButton[] mButtons;
    /**
     * Hides the inherited mTitle field, so setTitle does not change it. This value is only the
     * local menu's dialog title.
     */
    @SerializedName("Title") @Expose protected String mTitle;
    /**
     * Shared by showLoadingDialog and dismissLoadingDialog. It is set back to null only after a
     * successful dismiss.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Does nothing for a null menu or activity, a finishing activity, or a menu with no items, so
     * an empty response shows no dialog.
     */
    private void showMenu(Activity activity, final Menu menu) {
        if (menu == null
                || activity == null
                || activity.isFinishing()
                || menu.items == null
                || menu.items.length == 0) {
            return;
        }
        // Entries keep the response order. Each entry is labelled with its item title and plays
        // that item when chosen.
        final ArrayList<ContextMenuItem> items = new ArrayList<>(menu.items.length);
        for (int i = 0; i < menu.items.length; i++) {
            final MenuItem.MenuItemInner item = menu.items[i].item;
            items.add(new ContextMenuItem(item.title, new PlayRunnable(item)));
        }
        UIUtils.getListDialog(activity, menu.title, items, null).show();
    }

    private void dismissLoadingDialog(Activity activity) {
        // When the activity is finishing, the dialog is left as it is and the field keeps its
        // reference.
        if (activity != null && !activity.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showLoadingDialog(Activity activity) {
        // A second tap while the loading dialog is showing reuses it instead of stacking another.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(activity.getString(R.string.guide_loading));
        mProgressDialog.show();
    }

    @Override
    public View.OnClickListener getClickListener(IViewModelClickListener viewModelClickListener) {
        return null;
    }

    /**
     * Returns true only when a menu request was sent. Showing the local button menu, or having
     * nothing to show, returns false.
     */
    public boolean onClick(Activity activity, IViewModelClickListener eventListener, View view) {
        if (activity == null || activity.isFinishing()) {
            // No need to do anything if we are not in an activity or the
            // activity is finishing
            return false;
        }
        // A request type takes precedence: mButtons is ignored whenever it is set.
        if (!TextUtils.isEmpty(mDestinationRequestType)) {
            // Need to make a request to show menu
            final ViewModelUrlGenerator viewModelUrlGenerator = new ViewModelUrlGenerator(mDestinationRequestType, mGuideId, mItemToken, mDestinationInfoAttributes);
            final String menuUrl = viewModelUrlGenerator.constructUrlFromDestinationInfo().toString();
            if (menuUrl != null) {
                showLoadingDialog(activity);
                BaseRequest request = new ViewModelRequestFactory().buildMenuRequest(menuUrl);
                // The listener holds the activity weakly, so a slow request does not keep the
                // activity from being collected.
                NetworkRequestExecutor.getInstance(activity).executeRequest(request, new MenuRequestListener(activity));
                return true;
            }
        } else if (mButtons != null && mButtons.length > 0) {
            showMenuFromButtons(activity, eventListener, view);
        }
        return false;
    }

    private void showMenuFromButtons(Activity activity, IViewModelClickListener eventListener, View view) {
        final int length = mButtons.length;
        ArrayList<ContextMenuItem> items = new ArrayList<>(length);
        // Entries follow mButtons order.
        for (int i = 0; i < length; i++) {
            IViewModelButton button = mButtons[i].getViewModelButtonType();
            items.add(new ContextMenuItem(button.getTitle(), new ActionRunnable(button, eventListener, view)));
        }
        UIUtils.getListDialog(activity, mTitle, items, null).show();
    }

    /**
     * Both callbacks do nothing once the activity has been collected, and in that case the loading
     * dialog is not dismissed.
     */
    private class MenuRequestListener extends RequestListener.Simple<Menu> {
        private WeakReference<Activity> mActivityReference;

        MenuRequestListener(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(Menu response, RequestExecutionInfo requestExecutionInfo) {
            final Activity activity = mActivityReference.get();
            if (activity != null) {
                dismissLoadingDialog(activity);
                showMenu(activity, response);
            }
        }

        @Override
        public void onError(VolleyError error, RequestExecutionInfo requestExecutionInfo) {
            final Activity activity = mActivityReference.get();
            if (activity != null) {
                dismissLoadingDialog(activity);
                // A missing connection gets its own no-internet message; every other error shows
                // the generic menu load error.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(activity, activity.getString(R.string.viewmodel_no_internet_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.viewmodel_menu_load_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Copies the menu item's destination fields, guide id and token into a fresh PlayAction. It
     * then plays without a click listener, so no button is updated.
     */
    private static class PlayRunnable implements Runnable {
        private MenuItem.MenuItemInner mMenuItem;

        PlayRunnable(MenuItem.MenuItemInner menuItem) {
            mMenuItem = menuItem;
        }

        @Override
        public void run() {
            PlayAction action = new PlayAction();
            action.mDestinationInfoAttributes = mMenuItem.destinationInfoAttributes;
            action.mDestinationRequestType = mMenuItem.destinationRequestType;
            action.mDestinationUrl = mMenuItem.destinationUrl;
            action.mDestinationReferenceId = mMenuItem.destinationReferenceId;
            action.mGuideId = mMenuItem.guideId;
            action.mItemToken = mMenuItem.itemToken;

            // play() uses the guide id when set, otherwise the stream url. Here the stream url is
            // never copied, so an item without a guide id plays nothing.
            action.play();
        }
    }

    /**
     * Keeps the listener and view from the moment the menu was built. When run, it fires the
     * button's action listener on that original view.
     */
    private static class ActionRunnable implements Runnable {
        private IViewModelButton mButton;
        private IViewModelClickListener mViewModelClickListener;
        private View mView;

        ActionRunnable(IViewModelButton button, IViewModelClickListener eventListener, View view) {
            mButton = button;
            mViewModelClickListener = eventListener;
            mView = view;
        }

        @Override
        public void run() {
            IViewModelAction action = mButton.getAction();
            View.OnClickListener clickListener = action.getClickListener(mViewModelClickListener);
            // Actions that give no listener for this click listener are skipped without feedback.
            if (clickListener != null) {
                clickListener.onClick(mView);
            }
        }
    }
}
