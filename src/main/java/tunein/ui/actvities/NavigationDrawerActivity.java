package tunein.ui.actvities;

import android.app.LoaderManager.LoaderCallbacks;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.BroadcastEventReporter;
import tunein.analytics.metrics.MetricCollectorFactory;
import tunein.analytics.metrics.MetricCollectorHelper;
import tunein.authentication.AccountSettings;
import tunein.base.network.util.VolleyImageLoader;
import tunein.base.network.util.VolleyImageLoaderImageView;
import tunein.base.views.ProfileImageView;
import tunein.controllers.NavigationDrawerController;
import tunein.controllers.UpsellController;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.common.NetworkSettings;
import tunein.library.opml.Opml;
import tunein.log.LogHelper;
import tunein.model.common.ProfileGuideItem;
import tunein.model.profile.properties.Profile;
import tunein.model.report.EventReport;
import tunein.ui.helpers.UIUtils;

import utility.Utils;
import utility.ViewHolder;

/**
 * Base activity for screens with the navigation drawer. Subclasses must call setupNavigationDrawer
 * (or setupNavigationDrawerForUp) in onCreate, because setTitle, onPostCreate and closeDrawer use
 * mDrawerLayout, mNavigationView and mDrawerToggle without null checks.
 */
public abstract class NavigationDrawerActivity extends MiniPlayerActivity implements
        LoaderCallbacks<Cursor> {
    private static final String LOG_TAG = NavigationDrawerActivity.class.getSimpleName();

    /**
     * Profile item resource ids.
     */
    private int[] profileResourceIds = {
            R.id.feed_navigation_profile_image,
            R.id.feed_navigation_user_title,
            R.id.feed_navigation_user_username
    };

    /**
     * Receives connectivity change updates.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            updateDrawerIfConnectivityChanged();
        }
    }

    /** Fragment that is currently attached */
    protected Fragment mActiveFragment;

    /** The helper for creating drawer items */
    protected NavigationDrawerController navController = new NavigationDrawerController();

    protected DrawerLayout mDrawerLayout;

    private NavigationView mNavigationView;

    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mTitle;

    private Menu mMenuItems;

    /** position of the current item */
    protected int mDrawerPosition;

    /** track the time spent viewing the drawer */
    private MetricCollectorHelper.MetricTimer mActiveTimer;

    /** stack of ids (drawer positions) */
    private Stack<Integer> mDrawerIds = new Stack<>();

    /** receiver for network broadcast, should be lazily set */
    private ConnectivityReceiver mConnectivityReceiver;

    /** drawer opened/closed */
    private boolean mDrawerOpen = false;

    /** value tracking whether or not this device is offline */
    private boolean mIsOffline = !NetworkSettings.haveInternet();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader id 9001 must match the cases in onCreateLoader and onLoadFinished. Otherwise
        // onCreateLoader returns null and the profile images are never stored.
        getLoaderManager().initLoader(9001, null, this);
        if (savedInstanceState != null && savedInstanceState.containsKey("drawer_stack")) {
            final ArrayList<Integer> idList = savedInstanceState
                    .getIntegerArrayList("drawer_stack");
            if (idList != null) {
                // The saved list is bottom-first, so addAll rebuilds the stack in the same order
                // and peek() again gives the last selected position.
                mDrawerIds.addAll(idList);
            }
        }
    }

    @Override
    protected void onUpdateUsername() {
        buildDrawer();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        switch (id) {
            case 9001:
                return new CursorLoader(this, Profile.buildContentUri(), null,
                        "ProfileProperties.parent_id=?", new String[] {
                                "me"
                        }, null);
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        UIUtils.setToolbarIconColor(R.color.accent, (Toolbar) findViewById(R.id.design_toolbar), this);
        return true;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        switch (loader.getId()) {
            case 9001: {
                // An empty cursor (no "me" profile row) leaves the stored profile and header image
                // URLs unchanged.
                if (cursor != null && cursor.moveToFirst()) {
                    final ProfileGuideItem guideItem = new ProfileGuideItem();
                    guideItem.fromCursor(cursor);
                    AccountSettings.setProfileImage(guideItem.mImageUrl);
                    AccountSettings.setHeaderImage(guideItem.mBannerImageUrl);
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    @Override
    public void setTitle(final CharSequence title) {
        mTitle = title;
        // When the drawer is open, the title is only remembered in mTitle. The drawer's close
        // callback applies it later.
        if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            // only set up the closed-drawer action bar when the drawer is not open
            final String value;
            if (title == null) {
                value = "";
            } else {
                value = title.toString();
            }
            setupActionBarForClosedDrawer(value);
        } else {
            setupActionBarForOpenDrawer();
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                mNavigationView);
        // Passing false keeps the drawer open while the first-launch flag is still set.
        closeDrawer(false);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopDrawerTimer();
        detachConnectivityReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDrawerOptions();
        if (mDrawerOpen) {
            // only start the timer if we've resumed to a drawer that has already been opened.
            startDrawerTimer();
        }
        // Checking before attaching catches connectivity changes that happened while paused and
        // the receiver was unregistered.
        updateDrawerIfConnectivityChanged();
        // The receiver is registered on every resume and unregistered on every pause, so
        // registrations never pile up.
        attachConnectivityReceiver();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null && mDrawerIds != null) {
            // empty stack will encode fine here.
            bundle.putIntegerArrayList("drawer_stack", new ArrayList<>(mDrawerIds));
        }
    }

    @Override
    public void onBackPressed() {
        // With two or more entries, drop the current position and reselect the one beneath it.
        // With one or none, the activity finishes.
        if (mDrawerIds.size() > 1) {
            mDrawerIds.pop();
            setSelectedItemAndTitle(mDrawerIds.peek());
        } else {
            finish();
        }
        // Runs in both branches, after the drawer stack has been updated.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // disable the exit transition
        overridePendingTransition(0, 0);
    }

    /**
     * Add a text drawer item.
     *
     * @param titles The titles to add.
     */
    public void addTextDrawerItems(final List<String> titles) {
        navController.addTextDrawerItems(titles);
    }

    /**
     * Build a new drawer.
     */
    protected void buildDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.left_drawer);
        // The profile header is always removed first, so a logged-out user ends up with no header.
        // A logged-in user gets exactly one freshly inflated header.
        mNavigationView.removeHeaderView(findViewById(R.id.feed_navigation_profile_container));
        if (AccountSettings.isUserLoggedIn()) {
            if (mNavigationView.getHeaderCount() == 0) {
                // profile
                final View profileView = mNavigationView.inflateHeaderView(R.layout.navigation_drawer_profile_header);
                final ViewHolder profile = new ViewHolder(profileView, profileResourceIds, null);
                profileView.setTag(profile);
            }
            // now that we've inflated it, bind to proper values
            final ViewHolder viewHolder = (ViewHolder) mNavigationView.getHeaderView(0).getTag();
            bindProfileMenuItem(viewHolder);
        }

        final View upsell = mNavigationView.findViewById(R.id.drawer_premium);
        if (upsell != null) {
            if (NavigationDrawerController.shouldShowPremiumInDrawer()) {
                upsell.setVisibility(View.VISIBLE);
                upsell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Bundle args = new Bundle();
                        // Tells the upsell flow that it was opened from the drawer.
                        args.putString("key_upsell_from_screen", "drawer");
                        new UpsellController(NavigationDrawerActivity.this).launchUpsell(args);
                    }
                });
            } else {
                upsell.setVisibility(View.GONE);
            }
        }
        mMenuItems = mNavigationView.getMenu();
        // The menu is rebuilt from scratch on each call, so repeated rebuilds on resume or
        // connectivity changes do not duplicate items.
        mMenuItems.clear();
        final int groupId = 0;
        final NavigationDrawerController.DrawerItem[] drawerItems = navController.getAllDrawerItems();
        for (int i = 0, len = drawerItems.length; i < len; i++) {
            final NavigationDrawerController.DrawerItem drawerItem = drawerItems[i];
            // The menu item id is the drawer item id, and its order is the array index.
            MenuItem item = mMenuItems.add(groupId, drawerItem.getId(), i, drawerItem.getTitle());
            item.setIcon(drawerItem.getDrawableResourceId());
        }
        // Exclusive checking keeps at most one drawer item highlighted.
        mMenuItems.setGroupCheckable(0, true, true);
        if (mDrawerIds.size() > 0) {
            // Restores the highlight and title for the position on top of the stack after a
            // rebuild.
            setSelectedItemAndTitle(mDrawerIds.peek());
        }
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem item) {
                if (item.getItemId() == 0) {
                    // ignore items without an id
                    return false;
                }
                item.setChecked(true);

                // Converts the menu item id back into a list position before handling the click.
                drawerItemClicked(navController.getListPositionForDrawerId(item.getItemId()));

                mDrawerLayout.closeDrawers();
                return true;
            }
        });
    }

    /**
     * Set the title for the given drawer item and check it in the menu.
     *
     * @param index the drawer item to select
     */
    private void setSelectedItemAndTitle(final int index) {
        setTitle(navController.getTitleForDrawer(index));
        mDrawerPosition = index;
        // findItem matches by menu item id. When nothing matches, only the title and
        // mDrawerPosition change.
        if (mMenuItems.findItem(mDrawerPosition) != null) {
            mMenuItems.findItem(mDrawerPosition).setChecked(true);
        }
    }

    /**
     * Bind the menu item to the view with its related pieces.
     *
     * @param viewHolder the root view for the menu item
     */
    private void bindProfileMenuItem(final ViewHolder viewHolder) {
        final ProfileImageView imageView = (ProfileImageView) viewHolder
                .getView(R.id.feed_navigation_profile_image);
        final VolleyImageLoaderImageView headerImageView = (VolleyImageLoaderImageView) viewHolder
                .getImageView(R.id.navigation_drawer_header_image);
        final Context context;
        if (imageView != null) {
            // The context comes from the profile image view. If that view is missing, neither the
            // profile image nor the header image is loaded.
            context = imageView.getContext();
        } else {
            context = null;
        }
        if (imageView != null) {
            // save these image loads on disk to show up when we have no internet
            imageView.setTag(tunein.base.R.id.saveForOffline, true);
        }
        if (headerImageView != null) {
            headerImageView.setTag(tunein.base.R.id.saveForOffline, true);
        }
        if (context != null) {
            final String url = AccountSettings.getProfileImage();
            if (!TextUtils.isEmpty(url)) {
                VolleyImageLoader.loadImageView(imageView, url, R.drawable.feed_blankprofile_small);
            }
            final String headerUrl = AccountSettings.getHeaderImage();
            if (!TextUtils.isEmpty(headerUrl)) {
                VolleyImageLoader
                        .loadImageView(headerImageView, headerUrl, R.drawable.feed_blankprofile_small);
            }
        }
        final TextView displayNameView = (TextView) viewHolder
                .getView(R.id.feed_navigation_user_title);
        if (displayNameView != null) {
            final String displayName = AccountSettings.getDisplayName();
            if (!TextUtils.isEmpty(displayName)) {
                displayNameView.setText(displayName);
            } else {
                // An empty display name hides the row rather than showing a blank line.
                displayNameView.setVisibility(View.GONE);
            }
        }
        final TextView usernameView = (TextView) viewHolder
                .getView(R.id.feed_navigation_user_username);
        if (usernameView != null) {
            final String username = AccountSettings.getUsername();
            if (!TextUtils.isEmpty(username)) {
                usernameView.setText(username);
            } else {
                usernameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Setup the toolbar and drawer.
     *
     * @param displayUpToggle flag to set up the toolbar and update the action bar when the
     *                        drawer opens or closes.
     * @param goBack flag to disable the drawer indicator.
     */
    protected void setupNavigationDrawer(final boolean displayUpToggle, final boolean goBack) {
        if (displayUpToggle) {
            final Toolbar toolbar = (Toolbar) findViewById(R.id.design_toolbar);
            if (toolbar != null) {
                // The toolbar has to be the support action bar before the toggle is created
                // further down, so the toggle can drive its home button.
                setSupportActionBar(toolbar);
                final ActionBar supportBar = getSupportActionBar();
                if (supportBar != null) {
                    supportBar.setDisplayShowHomeEnabled(true);
                    supportBar.setHomeButtonEnabled(true);
                }
            }
        }

        // Captured before buildDrawer, which may call setTitle for a restored selection and
        // overwrite mTitle.
        mTitle = getTitle();

        buildDrawer();

        final ViewGroup mainContent = (ViewGroup) findViewById(R.id.main_content_container);
        if (mainContent != null) {
            // An empty listener still marks the content as clickable, so taps on it are consumed
            // here.
            mainContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // consume clicks on the main content
                }
            });
        }

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                stopDrawerTimer();
                mDrawerOpen = false;
                if (displayUpToggle) {
                    setupActionBarForClosedDrawer(mTitle.toString());
                }
                // creates call to onPrepareOptionsMenu()
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);

                if (displayUpToggle) {
                    setupActionBarForOpenDrawer();
                }

                // creates call to onPrepareOptionsMenu()
                supportInvalidateOptionsMenu();

                // Once the user has seen the drawer, later closeDrawer(false) calls are allowed to
                // close it.
                Globals.setShowDrawerOnFirstLaunch(false);

                final View premiumButton = view.findViewById(R.id.drawer_premium);
                if (premiumButton != null && premiumButton.getVisibility() == View.VISIBLE) {
                    // An impression is reported on every open while the premium button is visible.
                    new BroadcastEventReporter().reportEvent(EventReport.create(
                            AnalyticsConstants.EventCategory.SUBSCRIBE,
                            AnalyticsConstants.EventAction.IMPRESSION,
                            "drawer"));
                }

                startDrawerTimer();
                // This flag lets onResume restart the timer when the activity comes back with the
                // drawer still open.
                mDrawerOpen = true;
            }
        };

        // Enable the drawer indicator only when not going back
        mDrawerToggle.setDrawerIndicatorEnabled(!goBack);

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    protected void setupNavigationDrawerForUp() {
        setupNavigationDrawer(false, true);
    }

    /**
     * Selects an item via drawer postition if available.
     *
     * @param position the position to select.
     */
    protected void selectFragmentItem(final int position) {
        final Fragment oldFragment = getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        final Fragment fragment = navController.getFragmentForPosition(position);

        if (fragment == null) {
            return;
        }

        // The position is pushed only when a fragment exists for it, so every stack entry has a
        // matching back-stack transaction.
        mDrawerIds.add(position);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(fragment.getClass().getName());
        // Allows the switch even after onSaveInstanceState. A commit made then may be lost if the
        // activity is recreated.
        transaction.commitAllowingStateLoss();

        setSelectedItemAndTitle(position);
        mActiveFragment = fragment;
        boolean closeDrawer = false;
        // The drawer is forced closed only when an existing fragment was replaced by a different
        // one. On the first fragment, the first-launch open drawer can stay open.
        if (oldFragment != null && mActiveFragment != oldFragment) {
            closeDrawer = true;
        }
        closeDrawer(closeDrawer);
    }

    /**
     * Perform the item click.
     *
     * @param position The position of the item clicked
     */
    protected void drawerItemClicked(final int position) {
        final NavigationDrawerController.DrawerItem item = navController.getDrawerItem(position);
        if (item != null) {
            switch (item.getRowType()) {
                // Row types 3 (settings) and 4 (FAQ) are handled in place without leaving this
                // activity.
                case 3:
                    onSettings(this);
                    closeDrawer(true);
                    return;
                case 4:
                    Utils.launchUrl(this, Opml.getFaqUrl());
                    closeDrawer(true);
                    return;
            }
        }
        // Every other row, including an unknown position, relaunches the home screen with the
        // landing fragment action name for that position and finishes this activity.
        final Intent intent = new IntentFactory().buildHomeIntent(this, true);
        intent.setAction("landing_fragment");
        intent.putExtra("key_landing_fragment", navController.getDrawerIntentActionNameForListPosition(position));
        startActivity(intent);
        finish();
    }

    /**
     * Close the drawer if open.
     *
     * @param forceClose flag indicating whether or not to force the drawer closed or let
     *                   the client decide
     */
    protected void closeDrawer(final boolean forceClose) {
        if (mDrawerLayout.isDrawerOpen(mNavigationView)) {
            // Without forceClose, the drawer stays open while the first-launch flag is set.
            if (!Globals.getShowDrawerOnFirstLaunch()
                    || forceClose) {
                mDrawerLayout.closeDrawer(mNavigationView);
            }
        }
    }

    /**
     * Check whether the intent asks to exit the app.
     */
    protected boolean shouldExit(final Intent intent) {
        if (intent != null && "exit_app".equals(intent.getAction())) {
            return true;
        }
        return false;
    }

    /**
     * Reset the drawer items and rebuild the drawer.
     */
    public void resetDrawerItems() {
        navController.resetDrawerItems();
        buildDrawer();
    }

    private void stopDrawerTimer() {
        if (mActiveTimer != null) {
            mActiveTimer.stop();
            // Cleared so that a second stop, from both onPause and onDrawerClosed, does nothing.
            mActiveTimer = null;
        }
    }

    private void startDrawerTimer() {
        mActiveTimer = MetricCollectorHelper.createLongTimer(
                MetricCollectorFactory.create(),
                "feature.active",
                "NavDrawer",
                null);
    }

    /**
     * Rebuild the drawer if it has been set up.
     */
    private void updateDrawerOptions() {
        // mNavigationView is set only by buildDrawer, so a drawer that was never set up is not
        // rebuilt here.
        if (mNavigationView != null) {
            buildDrawer();
        }
    }

    /**
     * Register the connectivity receiver, creating it if needed.
     */
    private void attachConnectivityReceiver() {
        if (mConnectivityReceiver == null) {
            mConnectivityReceiver = new ConnectivityReceiver();
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectivityReceiver, filter);
    }

    /**
     * Detach a connectivity receiver if one is attached. If none are found, no-op.
     */
    private void detachConnectivityReceiver() {
        if (mConnectivityReceiver != null) {
            // Each pause tries to unregister, including a pause where registration never happened.
            try {
                unregisterReceiver(mConnectivityReceiver);
            } catch (final IllegalArgumentException e) {
                // the receiver may already be unregistered
                LogHelper.w(LOG_TAG, "Attempting to unregister already unregistered BroadcastReceiver: " + e.toString());
            }
        }
    }

    /**
     * Method run when updating the drawer on connectivity changes.
     */
    private void updateDrawerIfConnectivityChanged() {
        boolean isOffline = !NetworkSettings.haveInternet();
        // Repeated broadcasts that report the same offline state do not rebuild the drawer.
        if (mIsOffline != isOffline) {
            mIsOffline = isOffline;
            // update the values
            resetDrawerItems();
        }
    }

    /**
     * Setup the action bar for the closed drawer.
     *
     * @param newTitle the title to insert into the action bar
     */
    private void setupActionBarForClosedDrawer(final String newTitle) {
        // in the closed mode, attempt to fetch the supportBar from the most recent view.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.design_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar supportBar = getSupportActionBar();
            if (supportBar != null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    supportBar.setTitle(newTitle);
                } else {
                    supportBar.setTitle(newTitle);
                }
                supportBar.setHomeActionContentDescription(R.string.drawer_open);
                supportBar.setLogo(R.drawable.ic_transparent);
                supportBar.setDisplayUseLogoEnabled(false);
                supportBar.setDisplayShowHomeEnabled(false);
                supportBar.setDisplayShowTitleEnabled(true);
                supportBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Setup the action bar for the open drawer
     */
    private void setupActionBarForOpenDrawer() {
        // in the open drawer mode, null out a few values on the support bar
        // so that we can reset them during the next mode change.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.design_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar supportBar = getSupportActionBar();
            if (supportBar != null) {
                supportBar.setHomeActionContentDescription(R.string.drawer_close);
                supportBar.setTitle("");
                supportBar.setLogo(R.drawable.ic_transparent);
                supportBar.setDisplayShowHomeEnabled(true);
                supportBar.setDisplayUseLogoEnabled(true);
                supportBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}
