/*
 * A fragment that shows a browse catalog as a stack of list pages inside a view flipper, one page
 * per catalog level. onCreateView reads the arguments (guide id, title, URL, level offset) set by
 * newInstance, and onActivityCreated, which runs later, uses them in createCatalog to pick the
 * root catalog. The catalog then calls back through BrowserEventListener: onBrowseStarted makes or
 * reuses the page for a level and shows it, and onBrowseCompleted sets the title, adjusts root
 * folders and fills that page's list. Item clicks open a profile, launch an upsell, open a new
 * OpmlActivity for a folder URL, or browse deeper in place. The host activity's listener supplies
 * catalog snapshots on resume, and the catalog's type chooses which context menu provider is used.
 */
package tunein.ui.actvities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.List;

import tunein.api.TuneinCatalogProvider;
import tunein.controllers.UpsellController;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.DeviceManager;
import tunein.library.opml.ActivityBrowserEventListener;
import tunein.library.opml.BrowserEventListener;
import tunein.library.opml.GroupAdapter;
import tunein.library.opml.GroupAdapter.Item;
import tunein.library.opml.OpmlCatalog;
import tunein.library.opml.OpmlCatalogController;
import tunein.library.opml.OpmlGroupAdapter;
import tunein.library.opml.OpmlItem;
import tunein.library.opml.OpmlItemFolder;
import tunein.player.TuneInGuideCategory;
import tunein.services.featureprovider.FeatureProviderUtils;
import tunein.ui.actvities.OpmlActivity;
import tunein.ui.actvities.TuneInBaseActivity;
import tunein.ui.contextmenu.BrowseContextMenuProvider;
import tunein.ui.contextmenu.RecentsContextMenuProvider;
import tunein.ui.helpers.UIUtils;

import utility.ListViewEx;
import utility.ListViewExRefreshListener;
import utility.Utils;
import utility.ViewFlipperEx;

public class OpmlFragment extends BaseFragment implements BrowserEventListener
{
    /**
     * One child per catalog level, at index level - 1. Bound in onCreateView and null before that,
     * or if the layout lacks browser_flipper.
     */
    private ViewFlipperEx innerFlipper;
    /**
     * When false, onBrowseStarted clears the flipper's in and out animations before it switches
     * pages.
     */
    private boolean enableAnimations = true;
    private String customRootGuideId;
    private String customRootGuideTitle;
    private String customRootUrl;
    /**
     * Added to the catalog's own level to give the depth used for root checks, nesting and child
     * OpmlActivity intents. It is 0 when no offset argument was stored.
     */
    private int catalogOffset;
    /**
     * Position last clicked at combined level 1. It is saved and restored under "sideMenuIndex".
     */
    private int rootCatalogIndex;
    /**
     * Null until onActivityCreated. getCatalogLevel, the context menu handlers and onListItemClick
     * dereference it without a check, so they assume it exists.
     */
    private OpmlCatalog browseCatalog;
    private BrowseContextMenuProvider browseCtxMenuProvider;
    private RecentsContextMenuProvider recentsCtxMenuProvider;

    /**
     * Only non-empty strings and a positive offset are stored. Absent keys read back as null or 0
     * in retrieveArguments, so an offset of 0 and no offset look the same.
     */
    public static OpmlFragment newInstance(final String guideId, final String guideTitle, final String guideUrl, final int offset)
    {
        final OpmlFragment fragment = new OpmlFragment();
        final Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(guideId))
        {
            bundle.putString("guide_id", guideId);
        }
        if (!TextUtils.isEmpty(guideTitle))
        {
            bundle.putString("guide_title", guideTitle);
        }
        if (!TextUtils.isEmpty(guideUrl))
        {
            bundle.putString("guide_URL", guideUrl);
        }
        if (offset > 0)
        {
            bundle.putInt("guide_level_offset", offset);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Priority is guide id, then URL, then the default browse catalog. A URL containing the
     * recents browse path gets the recents provider, and its type is forced to Recents so that
     * context menus pick the recents provider.
     */
    private void createCatalog(final Activity activity)
    {
        if (hasCustomStartingCatalogPoint())
        {
            if (!TextUtils.isEmpty(this.customRootGuideId))
            {
                this.browseCatalog = getCustomCatalog(activity);
            }
            else if (!TextUtils.isEmpty(this.customRootUrl))
            {
                if (this.customRootUrl.contains("Browse.ashx?c=recent"))
                {
                    this.browseCatalog = TuneinCatalogProvider.getBrowseCatalogWithProvider(activity, this, TuneinCatalogProvider.getRecentsProvider(activity), getText(R.string.category_browse).toString());
                    this.browseCatalog.setType(TuneInGuideCategory.Recents);
                }
                else
                {
                    this.browseCatalog = TuneinCatalogProvider.getBrowseCatalogWithUrl(activity, this, getText(R.string.category_browse).toString(), this.customRootUrl);
                }
            }
        }
        else
        {
            this.browseCatalog = TuneinCatalogProvider.getBrowseCatalog(activity, this, getText(R.string.category_browse).toString());
        }
    }

    /**
     * The first character of the id picks the catalog kind: 'p' gives a program catalog and every
     * other character gives a category catalog. For example, an id starting with 'g' goes to
     * getCategoryCatalog. A null or empty id returns null.
     */
    private OpmlCatalog getCustomCatalog(Activity activity)
    {
        if (this.customRootGuideId == null || this.customRootGuideId.isEmpty())
        {
            return null;
        }
        switch (this.customRootGuideId.charAt(0))
        {
            case 'a':
                return TuneinCatalogProvider.getCategoryCatalog(activity, this, this.customRootGuideId, this.customRootGuideTitle);
            case 'c':
                return TuneinCatalogProvider.getCategoryCatalog(activity, this, this.customRootGuideId, this.customRootGuideTitle);
            case 'g':
                return TuneinCatalogProvider.getCategoryCatalog(activity, this, this.customRootGuideId, this.customRootGuideTitle);
            case 'p':
                return TuneinCatalogProvider.getProgramCatalog(activity, this, this.customRootGuideId, this.customRootGuideTitle);
            default:
                return TuneinCatalogProvider.getCategoryCatalog(activity, this, this.customRootGuideId, this.customRootGuideTitle);
        }
    }

    public OpmlCatalog getCatalog()
    {
        return this.browseCatalog;
    }

    /**
     * Example: a catalog at level 2 with an offset of 1 gives 3. Throws if the catalog has not
     * been created yet.
     */
    private int getCatalogLevel()
    {
        return this.browseCatalog.getLevel() + this.catalogOffset;
    }

    /**
     * Created on first use with the activity current at that moment, then cached for the
     * fragment's lifetime.
     */
    private BrowseContextMenuProvider getBrowseContextMenuProvider()
    {
        if (this.browseCtxMenuProvider == null)
        {
            this.browseCtxMenuProvider = new BrowseContextMenuProvider(getActivity());
        }
        return this.browseCtxMenuProvider;
    }

    /**
     * Lazily created and cached in the same way as the browse provider.
     */
    private RecentsContextMenuProvider getRecentsContextMenuProvider()
    {
        if (this.recentsCtxMenuProvider == null)
        {
            this.recentsCtxMenuProvider = new RecentsContextMenuProvider(getActivity());
        }
        return this.recentsCtxMenuProvider;
    }

    /**
     * Wraps the context in the theme resolved by FeatureProviderUtils from the light theme key and
     * R.style.Theme_TuneIn_Light. This styles list pages built in code rather than inflated from a
     * layout.
     */
    private Context getThemedContext(Context context)
    {
        return new ContextThemeWrapper(context, FeatureProviderUtils.getResourceId("FeatureProvider.Activity.Themes.LightTheme", R.style.Theme_TuneIn_Light, getActivity()));
    }

    /**
     * Missing keys give null strings and an offset of 0. Without arguments, the fields keep their
     * current values.
     */
    private void retrieveArguments()
    {
        Bundle args = getArguments();
        if (null != args)
        {
            this.customRootGuideId = args.getString("guide_id");
            this.customRootGuideTitle = args.getString("guide_title");
            this.customRootUrl = args.getString("guide_URL");
            this.catalogOffset = args.getInt("guide_level_offset");
        }
    }

    /**
     * True when either the custom guide id or the custom URL is non-empty.
     */
    private boolean hasCustomStartingCatalogPoint()
    {
        return (!TextUtils.isEmpty(this.customRootGuideId)) ? true : !TextUtils.isEmpty(this.customRootUrl);
    }

    public boolean goBack()
    {
        return OpmlCatalogController.goBack(this.browseCatalog);
    }

    /**
     * Example: a catalog at level 1 with an offset of 1 gives 2, so the fragment counts as nested
     * even on its first page.
     */
    public boolean isNestedState() {
        return this.browseCatalog != null && getCatalogLevel() > 1;
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Must run after onCreateView, because retrieveArguments there fills the custom root
        // fields that createCatalog reads.
        createCatalog(getActivity());
    }

    /**
     * The custom title wins only at level 1. Otherwise the given title is used unless it is the
     * literal "Browse". Root folders are prepared before the list is bound, so the adapter sees
     * the updated folders.
     */
    public void onBrowseCompleted(OpmlCatalog catalog, List<Item> items, String title, int level, int startIndex, boolean moreItems, boolean animate)
    {
        Activity activity = getActivity();
        int childIndex = level - 1;
        int offset = this.catalogOffset;

        if (activity != null)
        {
            if(!TextUtils.isEmpty(this.customRootGuideTitle) && level == 1)
            {
                activity.setTitle(this.customRootGuideTitle);
            }
            else if (!"Browse".equals(title))
            {
                activity.setTitle(title);
            }

            if (this.fragmentView != null && items != null)
            {
                int c = items.size();
                for (int i = 0; i < c; ++i)
                {
                    // Combined level below 2 means the root page. Example: level 1 with offset 0
                    // gives 1, so folders are adjusted; level 1 with offset 1 gives 2, so they are
                    // skipped.
                    if ((level+offset) < 2 && (items.get(i) instanceof OpmlItemFolder))
                    {
                        OpmlItemFolder folder = (OpmlItemFolder)items.get(i);
                        if (folder.getOpmlType() == TuneInGuideCategory.Recents)
                        {
                            folder.setOpmlCatalogProvider(TuneinCatalogProvider.getRecentsProvider(activity));
                        }
                        folder.enableImageKey();
                    }
                }

                if (this.innerFlipper != null)
                {
                    this.innerFlipper.setVisibility(View.VISIBLE);
                    // The page for this level must already exist, normally created by
                    // onBrowseStarted. Level 0 or a missing page leaves the flipper untouched.
                    if (level > 0 && this.innerFlipper.getChildCount() > childIndex)
                    {
                        View child = this.innerFlipper.getChildAt(childIndex);
                        ListViewEx list = (ListViewEx)child.findViewById(R.id.browser_list);
                        if (list != null)
                        {
                            // Scrolls the reused page back to the top before the new items replace
                            // the old ones.
                            list.setSelection(0);
                            updateListView(catalog, list, items, animate);
                        }
                    }
                }
            }
        }
    }

    public void onBrowseError(OpmlCatalog catalog, int errorId, int level)
    {
    }

    /**
     * Returns true only when the host listener handled the item. False lets the caller apply its
     * default handling.
     */
    public boolean onBrowseItem(OpmlCatalog catalog, OpmlItem item) 
    {
        OpmlFragmentsListener listener = getOpmlFragmentsListner(this);
        if (listener != null && listener.onBrowseItem(catalog, item))
        {
            return true;
        }

        return false;
    }
    /**
     * An activity that implements OpmlFragmentsListener is returned directly. A TuneInBaseActivity
     * is wrapped: browsing goes to an ActivityBrowserEventListener, and snapshots are always null,
     * so nothing is restored. Any other activity, or none, gives null. A new wrapper is built on
     * every call.
     */
    public static OpmlFragmentsListener getOpmlFragmentsListner(final Fragment fragment)
    {

        final FragmentActivity activity = fragment.getActivity();
        if ( activity != null)
        {
            if( activity instanceof OpmlFragmentsListener )
            {
                return (OpmlFragmentsListener)activity;
            }
            else if( activity instanceof TuneInBaseActivity )
            {
                final ActivityBrowserEventListener browserListener = new ActivityBrowserEventListener((TuneInBaseActivity)activity);
                return new OpmlFragmentsListener()
                {
                    public boolean onBrowseItem(OpmlCatalog catalog, OpmlItem item)
                    {
                        return browserListener.onBrowseItem(catalog, item);
                    }

                    public OpmlCatalog.Snapshot getCatalogSnapshot(String name)
                    {
                        return null;
                    }
                };
            }
        }

        return null;

    }
    public void onBrowseStarted(OpmlCatalog catalog, List<Item> items, String title, int level, int startIndex)
    {
        Activity activity = getActivity();

        if (activity != null)
        {
            // Page and flipper changes are posted to the UI thread, because this callback may
            // arrive from elsewhere.
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // A level below 1 would give a negative child index, so there is no page to
                    // show.
                    if (innerFlipper == null || level < 1)
                    {
                        return;
                    }

                    // Each catalog level has its own list page in the flipper
                    int childIndex = level - 1;
                    ListViewEx listView;
                    // An existing page for this level is reused. Otherwise a themed ListViewEx is
                    // created, set up through initListView and appended to the flipper.
                    if (innerFlipper.getChildCount() > childIndex)
                    {
                        listView = (ListViewEx)innerFlipper.getChildAt(childIndex).findViewById(R.id.browser_list);
                    }
                    else
                    {
                        listView = new ListViewEx(getThemedContext(activity));
                        listView.setId(R.id.browser_list);
                        initListView(listView, null, true);
                        innerFlipper.addView(listView);
                    }

                    // The flipper switches only when a different page is showing, so repeated
                    // starts at the same level do not replay the transition.
                    if (innerFlipper.getDisplayedChild() != childIndex)
                    {
                        if (!enableAnimations)
                        {
                            innerFlipper.setInAnimation(null);
                            innerFlipper.setOutAnimation(null);
                        }
                        innerFlipper.setDisplayedChild(childIndex);
                    }

                    showLoadingView(listView, items);
                }
            });
        }

    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The retained catalog outlives the old views, so it is reset after a configuration
        // change.
        OpmlCatalogController.reset(browseCatalog);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Recents catalogs use the recents provider. onCreateContextMenu makes the same choice, so
        // a menu is handled by the provider that built it.
        if (this.browseCatalog.getType() == TuneInGuideCategory.Recents)
        {
            return getRecentsContextMenuProvider().handleContextItemSelection(item);
        }
        else
        {
            return getBrowseContextMenuProvider().handleContextItemSelection(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Read before super.onCreate. If the key is absent, the current value is kept as the
        // default.
        if (savedInstanceState != null)
        {
            this.rootCatalogIndex = savedInstanceState.getInt("sideMenuIndex", this.rootCatalogIndex);
        }

        super.onCreate(savedInstanceState);
        // Retained instance: fields, including the catalog, survive activity recreation, while
        // onCreateView runs again and rebinds the flipper.
        setRetainInstance(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
        if (this.browseCatalog.getType() == TuneInGuideCategory.Recents)
        {
            getRecentsContextMenuProvider().initContextMenu(menu, v, menuInfo);
        }
        else
        {
            getBrowseContextMenuProvider().initContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Get provider info
        retrieveArguments();

        // Landscape inflates the no-menu layout against the container. Portrait inflates the full
        // layout without a parent.
        if (!DeviceManager.isScreenInPortraitMode(getActivity()))
        {
            this.fragmentView = inflater.inflate(R.layout.opml_view_no_menu, container, false);
        }
        else
        {
            this.fragmentView = inflater.inflate(R.layout.opml_view, null);
        }
        this.innerFlipper = (ViewFlipperEx)this.fragmentView.findViewById(R.id.browser_flipper);

        return this.fragmentView;
    }

    public boolean onDoubleActivation()
    {
        // Returns to the catalog's first level, and the controller's result becomes the return
        // value.
        return OpmlCatalogController.goToFirst(browseCatalog);
    }

    //EVENTS
    protected void onListItemClick(int position)
    {
        OpmlItem item = this.browseCatalog.getOpmlItem(position);

        if (item != null && item.hasProfile())
        {
            Activity activity = getActivity();
            activity.startActivity((new IntentFactory()).buildProfileIntent(activity, item.getGuideId()));
        }
        else if (item != null && item.getAudio() != null && item.getAudio().subscriptionRequired())
        {
            new UpsellController(getActivity()).launchUpsell("opml",false);
        }
        else
        {
            if (shouldLaunchOpmlActivity())
            {
                IntentFactory intentFactory = new IntentFactory();
                // Outside OpmlActivity, an item without audio that has a URL opens in a new
                // OpmlActivity. The current combined level is passed along, for example 2 on a
                // second-level page, and the method returns without browsing here.
                if (item != null && item.getAudio() == null)
                {
                    String itemUrl = item.getUrl();
                    if (itemUrl != null)
                    {
                        Activity activity = getActivity();
                        Intent intent = intentFactory.buildOpmlActivityIntentWithCustomUrl(activity, itemUrl, item.getName(), getCatalogLevel());
                        activity.startActivity(intent);
                        return;
                    }
                }
            }

            // The root position is recorded only on the first combined level, which keeps the
            // value saved as "sideMenuIndex" meaningful.
            if (getCatalogLevel() == 1)
            {
                this.rootCatalogIndex = position;
            }
            OpmlCatalogController.browse(this.browseCatalog, position);
        }
    }

    /**
     * Inside OpmlActivity, folder navigation stays in this fragment's flipper instead of stacking
     * new activities.
     */
    private boolean shouldLaunchOpmlActivity()
    {
        return !(getActivity() instanceof OpmlActivity);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume so that a snapshot from the host replaces stale catalog state
        // before verification.
        restoreCatalogAndVerify();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stored before super so that the index travels with the rest of the saved state.
        outState.putInt("sideMenuIndex", this.rootCatalogIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onServiceNotification(String action)
    {
        // Any action containing "updateRecents" triggers invalidate, and only when a catalog
        // exists.
        if (action.contains("updateRecents"))
        {
            if (browseCatalog != null)
            {
                OpmlCatalogController.invalidate(browseCatalog);
            }
        }
    }

    public void onTimer()
    {
        OpmlCatalogController.checkCatalogTimeout(this.browseCatalog);
    }

    /**
     * The listener is looked up first. Without a catalog the method stops. Otherwise a snapshot
     * keyed by the catalog's name is loaded when one is available, and verification runs in either
     * case.
     */
    private void restoreCatalogAndVerify()    {
        OpmlFragmentsListener listener = getOpmlFragmentsListner(this);

        if (this.browseCatalog == null)
        {
            return;
        }

        OpmlCatalog.Snapshot snapshot = listener != null ? listener.getCatalogSnapshot(this.browseCatalog.getName()) : null;
        if (snapshot != null)
        {
            this.browseCatalog.loadSnapshot(snapshot);
        }
        verifyCatalogs();
    }

    private void showLoadingView(ListViewEx listView, List<Item> items)
    {
        // A fade is applied only when the list holds exactly one item of that type. For example,
        // two items, or one item of another type, leave the list unanimated.
        if (listView != null && items != null && items.size() == 1 && items.get(0).getType() == 10 /* LOADING VIEW */)
        {
            listView.setAnimation(UIUtils.getFadeInAnimation(getActivity()));
        }
    }

    /**
     * The list's existing adapter is reused and notified of changes. Only when the list has no
     * adapter is a new OpmlGroupAdapter created and attached. Pull-to-refresh resets the catalog
     * that was passed in, and its listener is replaced on every update.
     */
    private void updateListView(OpmlCatalog catalog, ListViewEx listView, List<Item> items, boolean animate)    {
        if (listView != null && items != null)
        {
            GroupAdapter adapter = listView.getGroupAdapter();
            boolean isNew = adapter == null;
            if (adapter == null)
            {
                adapter = new OpmlGroupAdapter();
            }

            listView.enablePullToRefresh(true, true);
            listView.setOnRefreshListener(new ListViewExRefreshListener() {
                public void onRefresh(ListViewEx view)
                {
                    OpmlCatalogController.reset(catalog);
                }
            });

            adapter.setItems(items);
            if (isNew)
            {
                listView.setAdapter(adapter);
            }
            else
            {
                adapter.notifyDataSetChanged();
            }

            if (animate)
            {
                Animation animation = Utils.safeLoadAnimation(getActivity(), R.anim.ani_in_fade);
                if (animation != null)
                {
                    listView.setAnimation(animation);
                }
            }

            listView.setFocusable(true);
            // Ends any pull-to-refresh indicator once the new items are bound.
            listView.hideRefreshing();
        }
    }

    private void verifyCatalogs()    {
        // Delegates the consistency check to the controller. It is called from
        // restoreCatalogAndVerify only after a null check on the catalog.
        OpmlCatalogController.verify(this.browseCatalog);
    }

}
