/*
 * Builds and queries the rows of the navigation drawer. The primary rows are Home, Browse, Profile
 * and, when recording is allowed, Recordings; Settings follows, then Help when online, then one
 * empty footer row while the premium promotion applies. A row's id is the hash code of its name,
 * so ids stay the same across instances, which is why the constructor builds throwaway items just
 * to read them. Most lookups go through getAllDrawerItems, which picks the logged-in or logged-out
 * list at call time and joins the groups, so list positions move with login, connectivity and
 * subscription state.
 */
package tunein.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tunein.authentication.AccountSettings;
import tunein.fragments.browse.ViewModelFragment;
import tunein.fragments.home.HomeFragment;
import tunein.fragments.profile.ProfileFragment;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.common.NetworkSettings;
import tunein.library.common.TuneIn;
import tunein.settings.SubscriptionSettings;
import tunein.ui.actvities.fragments.RecordingFragment;

public class NavigationDrawerController {

    //Dynamically generated ids
    public final int HEADER;
    public final int HOME;
    public final int BROWSE;
    public final int PROFILE;
    public final int RECORDINGS;

    /**
     * The logged-in and logged-out lists are built the same way; which one is shown depends on
     * AccountSettings when each lookup runs.
     */
    DrawerItem[] loggedInDrawerItems;
    DrawerItem[] loggedOutDrawerItems;
    DrawerItem[] subMenuDrawerItems;
    DrawerItem[] dummyFooterDrawerItems;

    /**
     * Boxed so it can stay null until the first reset; Globals.canRecord is read once, and later
     * resets reuse the cached answer.
     */
    private Boolean mCanRecord;
    public final int DEFAULT_FRAGMENT;
    public final int OFFLINE_DEFAULT_FRAGMENT;

    public NavigationDrawerController() {
        HEADER = new HeaderDrawerItem().getId();
        HOME = new HomeDrawerItem().getId();
        BROWSE = new BrowseDrawerItem().getId();
        PROFILE = new ProfileDrawerItem().getId();
        RECORDINGS = new RecordingsDrawerItem().getId();

        // These are row ids, the same values as BROWSE and PROFILE, not list indexes;
        // getDefaultPosition and getOfflineDefaultPosition return them as is.
        DEFAULT_FRAGMENT = new BrowseDrawerItem().getId();
        OFFLINE_DEFAULT_FRAGMENT = new ProfileDrawerItem().getId();

        resetDrawerItems();
    }

    /**
     * The premium footer is shown only while the global flag is on and the user is not subscribed.
     */
    public static boolean shouldShowPremiumInDrawer() {

        return Globals.shouldShowPremiumInDrawer()
                && !SubscriptionSettings.isSubscribed();
    }

    public void addTextDrawerItems(List<String> recordingTextTagList) {

        // Copied into ArrayLists because the current contents are arrays that cannot grow.
        ArrayList<DrawerItem> loggedInDrawerItemList  = new ArrayList<>(Arrays.asList(loggedInDrawerItems));
        ArrayList<DrawerItem> loggedOutDrawerItemList  = new ArrayList<>(Arrays.asList(loggedOutDrawerItems));

        // Make sure the DrawerItem, which will be the first recordings item, does not use a hard-coded string
        String tag = TuneIn.get().getResources().getString(R.string.recording_tag_all);
        // The "all" recordings row forces its id to 0, the same value getDrawerItemIdForFragment
        // returns when nothing matches and getLastSeenDrawerItemId falls back to.
        loggedInDrawerItemList.add(new RecordingDrawerItem(tag) {
            @Override
            public int getId() {
                return 0;
            }
        });
        loggedOutDrawerItemList.add(new RecordingDrawerItem(tag) {
            @Override
            public int getId() {
                return 0;
            }
        });

        // Each tag row's id is the hash of its text, so duplicate tags give duplicate ids, and id
        // lookups stop at the first one.
        for (String t : recordingTextTagList) {
            loggedInDrawerItemList.add(new RecordingDrawerItem(t));
            loggedOutDrawerItemList.add(new RecordingDrawerItem(t));
        }

        // Each call appends to what is already there; only resetDrawerItems restores the base
        // lists.
        loggedInDrawerItems = new DrawerItem[loggedInDrawerItemList.size()];
        loggedInDrawerItems = loggedInDrawerItemList.toArray(loggedInDrawerItems);

        loggedOutDrawerItems = new DrawerItem[loggedOutDrawerItemList.size()];
        loggedOutDrawerItems = loggedOutDrawerItemList.toArray(loggedOutDrawerItems);
    }

    public DrawerItem[] getAllDrawerItems() {

        // Read once so that the array size and the footer copy use the same answer.
        boolean shouldShowPremiumInDrawer = shouldShowPremiumInDrawer();
        DrawerItem[] drawerItems = getDrawerItems();
        int drawerItemCount = drawerItems.length;
        int settingsAndHelpCount = getSubMenuItems().length;
        int dummyFooterCount = getDummyFooterMenuItems().length;
        // Layout is primary rows, then the submenu, then the footer. For example, four primary
        // rows, Settings and Help, and the footer give 7 rows, or 6 when premium is hidden.
        int extraItemCount = shouldShowPremiumInDrawer ? dummyFooterCount : 0;

        DrawerItem[] allDrawerItems = new DrawerItem[drawerItemCount + settingsAndHelpCount + extraItemCount];
        System.arraycopy(drawerItems, 0, allDrawerItems, 0, drawerItems.length);
        System.arraycopy(getSubMenuItems(), 0, allDrawerItems, drawerItems.length, settingsAndHelpCount);

        if(shouldShowPremiumInDrawer) {
            System.arraycopy(getDummyFooterMenuItems(), 0, allDrawerItems, drawerItems.length + settingsAndHelpCount, dummyFooterCount);
        }
        return allDrawerItems;
    }

    public int getDefaultPosition() {
        return DEFAULT_FRAGMENT;
    }

    /**
     * Positions index into the joined array, so an index past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getDrawerIntentActionNameForListPosition(int position) {
        return getAllDrawerItems()[position].getIntentName();
    }

    public DrawerItem getDrawerItem(int position) {
        return getAllDrawerItems()[position];
    }

    /**
     * Matches by name: the fragment class name for built-in rows, or the title for text, settings
     * and help rows. Returns 0 when no row matches.
     */
    public int getDrawerItemIdForFragment(String fragmentName) {

        for(DrawerItem item : getAllDrawerItems()) {

            if(item.getName() != null) {

                if(item.getName().equals(fragmentName)) {

                    return item.getId();
                }
            }
        }

        return 0;
    }

    public DrawerItem[] getDrawerItems() {

        return AccountSettings.isUserLoggedIn() ? loggedInDrawerItems : loggedOutDrawerItems;
    }

    public int getDrawerRowIdForListPosition(int position) {
        return getAllDrawerItems()[position].getId();
    }

    public DrawerItem[] getDummyFooterMenuItems() {
        return dummyFooterDrawerItems;
    }

    /**
     * The argument is compared with row ids, not list indexes. Returns null when no row has that
     * id or when the matching row builds no fragment, as with text, settings and help rows.
     */
    public Fragment getFragmentForPosition(int position) {

        for(DrawerItem item : getAllDrawerItems()) {

            if(item.getId() == position) return item.buildFragmentInstance();
        }

        return null;
    }

    public int getLastSeenDrawerItemId() {

        // Stored row id, or 0 when none has been saved.
        int lastSelectedPosition = TuneIn.readPreference("selected_item", 0);

        // Falls back to 0 when the stored id no longer leads to a fragment, for example a
        // recording tag row, or Recordings when recording is not allowed.
        if(lastSelectedPosition == 0 || getFragmentForPosition(lastSelectedPosition) == null) {

            lastSelectedPosition = 0;
        }

        return lastSelectedPosition;
    }

    /**
     * Returns the index of the first row with the given id, or 0 when none has it.
     */
    public int getListPositionForDrawerId(int drawerRowId) {
        int listPosition = 0;
        DrawerItem[] allDrawerItems = getAllDrawerItems();
        for (int index = 0; index < allDrawerItems.length; index++) {
            DrawerItem drawerItem = allDrawerItems[index];
            if (drawerItem.getId() == drawerRowId) {
                if (drawerItem.getId() == HEADER) {
                    index = PROFILE;
                }
                listPosition = index;
                break;
            }
        }

        return listPosition;
    }

    public int getOfflineDefaultPosition() {
        return OFFLINE_DEFAULT_FRAGMENT;
    }

    public DrawerItem[] getSubMenuItems() {
        return subMenuDrawerItems;
    }

    public String getTitleForDrawer(int drawerRowId) {
        for(DrawerItem item : getAllDrawerItems()) {
            if(item.getId() == drawerRowId) return item.getTitle();
        }
        return null;
    }

    /**
     * By default the id is the hash of getName, so a subclass whose getName returns null fails on
     * getId.
     */
    public abstract class DrawerItem {

        public abstract Fragment buildFragmentInstance();
        public abstract int getDrawableResourceId();
        public int getId() {
            return getName().hashCode();
        }
        public abstract String getIntentName();
        abstract String getName();

        /**
         * Row types used in this class: 0 standard, 1 header, 2 recording tag, 3 settings and 4
         * help.
         */
        public int getRowType() {
            return 0;
        }
        public abstract String getTitle();
    }

    /**
     * Text rows build no fragment, have no icon or intent name, and use their text as both name
     * and title.
     */
    abstract class TextDrawerItem extends DrawerItem {

        String mTitle;

        public TextDrawerItem(String title) {
            mTitle = title;
        }

        @Override
        public Fragment buildFragmentInstance() {
            return null;
        }

        @Override
        public int getDrawableResourceId() {
            return 0;
        }

        @Override
        public String getIntentName() {
            return null;
        }

        @Override
        public String getName() {
            return mTitle;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }
    }

    /**
     * Shares Profile's fragment, icon, intent name and title, but its "HEADER" name gives it a
     * different id and row type 1.
     */
    class HeaderDrawerItem extends ProfileDrawerItem {

        @Override
        public String getName() {
            return "HEADER";
        }

        @Override
        public int getRowType() {
            return 1;
        }
    }

    class HomeDrawerItem extends DrawerItem {

        @Override
        public Fragment buildFragmentInstance() {
            return HomeFragment.newInstance();
        }

        @Override
        public int getDrawableResourceId() {
            return R.drawable.navigation_drawer_home;
        }

        @Override
        public String getIntentName() {
            return "home";
        }

        @Override
        public String getName() {
            return HomeFragment.class.getName();
        }

        @Override
        public String getTitle() {
            return TuneIn.get().getString(R.string.home);
        }
    }

    class BrowseDrawerItem extends DrawerItem {

        @Override
        public Fragment buildFragmentInstance() {
            return ViewModelFragment.newInstance(null);
        }

        @Override
        public int getDrawableResourceId() {
            return R.drawable.navigation_drawer_browse;
        }

        @Override
        public String getIntentName() {
            return "browse";
        }

        @Override
        public String getName() {
            return ViewModelFragment.class.getName();
        }

        @Override
        public String getTitle() {
            return TuneIn.get().getString(R.string.browse);
        }
    }

    class ProfileDrawerItem extends DrawerItem {

        @Override
        public Fragment buildFragmentInstance() {

            // The bundle is built on each call, so the fragment gets the guide id of the account
            // at that moment.
            Bundle bundle = new Bundle(1);
            bundle.putString("guide_id", AccountSettings.getGuideId());
            ProfileFragment profile = new ProfileFragment();
            profile.setArguments(bundle);

            return profile;
        }

        @Override
        public int getDrawableResourceId() {
            return R.drawable.navigation_drawer_profile;
        }

        @Override
        public String getIntentName() {
            return "profile";
        }

        @Override
        public String getName() {
            return ProfileFragment.class.getName();
        }

        @Override
        public String getTitle() {
            return TuneIn.get().getString(R.string.profile);
        }
    }

    /**
     * Recording tag rows reuse the recordings icon, build no fragment, and use row type 2.
     */
    class RecordingDrawerItem extends TextDrawerItem {

        public RecordingDrawerItem(String text) {
            super(text);
        }

        @Override
        public int getDrawableResourceId() {
            return R.drawable.navigation_drawer_recordings;
        }

        @Override
        public String getName() {
            return mTitle;
        }

        @Override
        public int getRowType() {
            return 2;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }
    }

    class RecordingsDrawerItem extends DrawerItem {

        @Override
        public Fragment buildFragmentInstance() {
            return new RecordingFragment();
        }

        @Override
        public int getDrawableResourceId() {
            return R.drawable.navigation_drawer_recordings;
        }

        @Override
        public String getIntentName() {
            return "recordings";
        }

        @Override
        public String getName() {
            return RecordingFragment.class.getName();
        }

        @Override
        public String getTitle() {
            return TuneIn.get().getString(R.string.category_library);
        }
    }

    /**
     * Settings and Help use their localized titles as names, so their ids change with the app
     * language.
     */
    class SettingsDrawerItem extends DrawerItem {

        @Override
        public Fragment buildFragmentInstance() {
            return null;
        }

        @Override
        public int getDrawableResourceId() {
            return R.drawable.drawer_settings;
        }

        @Override
        public String getIntentName() {
            return null;
        }

        @Override
        public String getName() {
            return getTitle();
        }

        @Override
        public int getRowType() {
            return 3;
        }

        @Override
        public String getTitle() {
            return TuneIn.get().getString(R.string.menu_settings);
        }
    }

    class HelpDrawerItem extends DrawerItem {

        @Override
        public Fragment buildFragmentInstance() {
            return null;
        }

        @Override
        public int getDrawableResourceId() {
            return R.drawable.drawer_help;
        }

        @Override
        public String getIntentName() {
            return null;
        }

        @Override
        public String getName() {
            return getTitle();
        }

        @Override
        public int getRowType() {
            return 4;
        }

        @Override
        public String getTitle() {
            return TuneIn.get().getString(R.string.drawer_help);
        }
    }

    class DummyFooterDrawerItem extends TextDrawerItem {

        public DummyFooterDrawerItem() {
            super("");
        }
    }

    public void resetDrawerItems() {

        // Only the first reset queries Globals; later calls keep the same recording choice.
        if(mCanRecord == null) {
            mCanRecord = Globals.canRecord();
        }

        if (mCanRecord) {

            loggedInDrawerItems = new DrawerItem[]{
                    new HomeDrawerItem(),
                    new BrowseDrawerItem(),
                    new ProfileDrawerItem(),
                    new RecordingsDrawerItem()
            };

            loggedOutDrawerItems = new DrawerItem[]{
                    new HomeDrawerItem(),
                    new BrowseDrawerItem(),
                    new ProfileDrawerItem(),
                    new RecordingsDrawerItem()
            };
        } else {

            loggedInDrawerItems = new DrawerItem[]{
                    new HomeDrawerItem(),
                    new BrowseDrawerItem(),
                    new ProfileDrawerItem()
            };

            loggedOutDrawerItems = new DrawerItem[]{
                    new HomeDrawerItem(),
                    new BrowseDrawerItem(),
                    new ProfileDrawerItem()
            };
        }

        // Help is included only if the device was online at reset time; a change in connectivity
        // needs another reset to take effect.
        if (NetworkSettings.haveInternet()) {
            subMenuDrawerItems = new DrawerItem[]{new SettingsDrawerItem(), new HelpDrawerItem()};
        } else {

            subMenuDrawerItems = new DrawerItem[]{new SettingsDrawerItem()};
        }
        // A single empty text row; getAllDrawerItems appends it only while the premium promotion
        // applies.
        dummyFooterDrawerItems = new DrawerItem[]{new DummyFooterDrawerItem()};
    }
}
