/*
 * Shows the recordings library as a browsable OPML catalog inside a view flipper, with one list
 * view per browse level. The catalog is rebuilt on every resume and whenever a service
 * notification mentions "updateLibrary". Its listener callbacks onBrowseStarted and
 * onBrowseCompleted pick or inflate the list for the level and then fill its adapter. Checked
 * recording ids, the tag filter hash and the list scroll state survive recreation through the
 * saved-state bundle and are reapplied to each result. On start it requests external-storage write
 * permission, and once that is granted it refreshes storage and the catalog.
 */
package tunein.ui.actvities.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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

import audio.library.RecordingLibrary;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tunein.api.TuneinCatalogProvider;
import tunein.library.R;
import tunein.library.opml.BrowserEventListener;
import tunein.library.opml.GroupAdapter;
import tunein.library.opml.GroupAdapter.Item;
import tunein.library.opml.OpmlAddCustomUrltem;
import tunein.library.opml.OpmlCatalog;
import tunein.library.opml.OpmlCatalogController;
import tunein.library.opml.OpmlGroupAdapter;
import tunein.library.opml.OpmlItem;
import tunein.library.opml.OpmlItemRecording;
import tunein.player.TuneInGuideCategory;
import tunein.recordings.RecordingTag;
import tunein.recordings.RecordingTagHelper;
import tunein.services.featureprovider.FeatureProviderUtils;
import tunein.ui.actvities.NavigationDrawerActivity;
import tunein.ui.actvities.TuneInBaseActivity;
import tunein.ui.contextmenu.ContextMenuCallback;
import tunein.ui.contextmenu.LibraryContextMenuProvider;
import tunein.ui.helpers.UIUtils;

import utility.ListViewEx;
import utility.ListViewExRefreshListener;
import utility.Utils;
import utility.ViewFlipperEx;

public class RecordingFragment extends BaseFragment
        implements BrowserEventListener, OpmlItemRecording.OnItemCheckListener
{
    /**
     * Replaced by setupCatalog on every resume; onTimer, onListItemClick, the refresh listener,
     * onTagEdited and onTagClicked all use whichever catalog is current.
     */
    private OpmlCatalog recordingsCatalog;
    /**
     * List of the browse level shown last; set in onBrowseStarted and onBrowseCompleted, and read
     * by onBrowseItem to save scroll state.
     */
    private ListViewEx mListView;
    /**
     * Ids of recordings the user has checked; created in onCreateView, so it is null before the
     * view exists, and kept in step by onItemCheck.
     */
    private Set<String> mSelectedIds;
    /**
     * 0 means no tag filter; any other value keeps only recordings whose tag hash equals it.
     */
    private int mSelectedTagHash = 0;
    /**
     * Scroll state captured before browsing into an item or read from the saved bundle; it is
     * reapplied on every completed browse.
     */
    private Parcelable mListState;
    /**
     * Gate so tag names go into the navigation drawer once; onStop and onTagEdited set it back to
     * true.
     */
    private boolean mShouldAddDrawerItems = true;

    /**
     * When true, every completed browse runs processItemsForMoreOptions over the items before they
     * reach the adapter.
     */
    public static boolean showMoreOptions = true;
    public static boolean enableTagging;
    static
    {
        if (showMoreOptions)
        {
        }
        // With enableTagging false, onBrowseCompleted neither fetches tag names nor adds drawer
        // items.
        enableTagging = false;
    }

    @Override
    protected void onServiceNotification(String what)
    {
        // Matches any notification text containing "updateLibrary"; the added and activity checks
        // matter because setupCatalog needs an activity.
        if (what.contains("updateLibrary") && isAdded() && getActivity() != null)
        {
            setupCatalog();
        }
    }

    @Override
    public void onTimer()
    {

        OpmlCatalogController.checkCatalogTimeout(recordingsCatalog);
    }

    @Override
    public void onItemCheck(boolean checked, String objectId)
    {
        // Ignores empty ids and checks that arrive before onCreateView has created the set.
        if (TextUtils.isEmpty(objectId) || mSelectedIds == null)
        {
            return;
        }

        if (checked)
        {
            mSelectedIds.add(objectId);
        }
        else
        {
            mSelectedIds.remove(objectId);
        }
    }

    /**
     * Returns the live set rather than a copy, so a caller that changes it changes the selection.
     */
    public Set<String> getSelectedIds()
    {
        return this.mSelectedIds;
    }

    public void clearSelectedIds()
    {
        if (mSelectedIds != null)
        {
            mSelectedIds.clear();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        FragmentActivity activity = getActivity();
        if (activity instanceof TuneInBaseActivity)
        {
            TuneInBaseActivity baseActivity = (TuneInBaseActivity) activity;
            // Request code 201 is the value onRequestPermissionsResult matches to know this answer
            // belongs to this request.
            baseActivity.checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 201, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // An empty result array means the request was interrupted, so nothing is done.
        if (grantResults.length == 0)
            return;
        if (requestCode == 201)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Update our file list.
                RecordingLibrary.getRecordingLibrary().refreshStorage();
                // The catalog can still be null if the answer arrives before the first onResume.
                if (recordingsCatalog != null)
                {
                    recordingsCatalog.refresh();
                }
            }
            else
            {
                // The explanation is shown only when no rationale should be shown (user chose "don't ask again").
                FragmentActivity activity = getActivity();
                if (!(activity instanceof TuneInBaseActivity))
                {
                    return;
                }
                TuneInBaseActivity baseActivity = (TuneInBaseActivity) activity;
                boolean doNotAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
                if (doNotAskAgain)
                {
                    baseActivity.showPermissionExplanation(permissions[0], requestCode, true);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        fragmentView = inflater.inflate(R.layout.recordings, container, false);
        // A new view hierarchy has no list yet; a null list makes onBrowseStarted inflate fresh
        // flipper pages.
        mListView = null;
        mSelectedIds = new HashSet<String>();

        if (savedInstanceState != null)
        {
            ArrayList<String> ids = savedInstanceState
                                            .getStringArrayList("selected_ids");
            if (ids != null)
            {
                mSelectedIds.addAll(ids);
            }

            // Defaults to 0, meaning no tag filter, when the bundle has no saved value.
            mSelectedTagHash = savedInstanceState.getInt("selected_tag", 0);
            mListState = savedInstanceState.getParcelable("list_state");
        }

        return fragmentView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
        createContextMenuProvider().initContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        return createContextMenuProvider().handleContextItemSelection(item);
    }

    /**
     * Builds a new provider on each call, with a callback that forwards context-menu browsing to
     * the fragments listener with a null catalog; it returns null when no listener is found.
     */
    private LibraryContextMenuProvider createContextMenuProvider()
    {
        LibraryContextMenuProvider ret = null;
        final OpmlFragmentsListener listener = OpmlFragment
                                                       .getOpmlFragmentsListner(this);
        if (listener != null)
        {
            ret = new LibraryContextMenuProvider(getActivity(), this,
                    new ContextMenuCallback()
                    {
                        public void onBrowseContextItem(OpmlItem item)
                        {
                            listener.onBrowseItem(null, item);
                        }
                    });
        }
        return ret;
    }

    @Override
    protected void onListItemClick(int position)
    {
        // The controller browses the catalog at this position, which leads to the onBrowseStarted
        // and onBrowseCompleted callbacks.
        OpmlCatalogController.browse(recordingsCatalog, position);
    }

    @Override
    public boolean onBrowseItem(OpmlCatalog catalog, OpmlItem item)
    {
        final OpmlFragmentsListener listener = OpmlFragment
                                                       .getOpmlFragmentsListner(this);
        // Saves the scroll position before leaving so it is restored when this level completes
        // again.
        mListState = mListView.onSaveInstanceState();
        // True only when a listener exists and reports that it handled the item.
        return (listener != null && listener.onBrowseItem(
                catalog, item)) ? true : false;
    }

    @Override
    public void onBrowseCompleted(OpmlCatalog catalog, List<Item> items,
            String location, int level, int index,
            boolean isAnotherToBeAdded, boolean isLastOneShown)
    {
        final View childFragmentView = fragmentView;
        final FragmentActivity parentActivity = getActivity();
        if (childFragmentView != null && parentActivity != null)
        {
            // Runs before the adapter gets the list, because it edits the items in place (check
            // state, tags, filter removal).
            if (showMoreOptions)
            {
                processItemsForMoreOptions(parentActivity, items);
            }

            List<String> tagNames = null;
            if (enableTagging && mShouldAddDrawerItems)
            {
                tagNames = RecordingTagHelper.getTagNames(parentActivity);
            }

            ViewFlipperEx flipper = (ViewFlipperEx) childFragmentView
                                            .findViewById(R.id.browser_flipper);
            if (flipper != null)
            {
                // empty top-level result (no items, or a single item of type 7)
                boolean addCategoryList = (level < 2
                        && ((items == null || items.size() == 0) || (1 == items
                                                                              .size() && items
                                                                                                 .get(0)
                                                                                                 .getType() == 7)));
                int itemCount = (items != null ? items.size() : 0);
                flipper.setVisibility(View.VISIBLE);
                // With addCategoryList true this hides the flipper that was just made visible and
                // shows the recording background, so an empty result shows the background.
                showTabScreenHelp(childFragmentView, addCategoryList);

                // make sure that we get the right list 
                if (level > 0 && flipper.getChildCount() > level - 1)
                {
                    mListView = (ListViewEx) flipper.getChildAt(level - 1)
                                        .findViewById(R.id.browser_list);
                    UIUtils.themeListView(parentActivity, mListView, false);
                }               

                if (mListView != null && items != null)
                {
                    // Records whether the list already had an adapter: a new one is attached with
                    // setAdapter, an existing one is only notified of changed data.
                    boolean hadAdapter = true;
                    GroupAdapter adapter = mListView.getGroupAdapter();
                    if (adapter == null)
                    {
                        hadAdapter = false;
                    }

                    adapter = (adapter == null) ? new OpmlGroupAdapter()
                                        : adapter;

                    // Pull-to-refresh is turned on only when isAnotherToBeAdded is set; a pull
                    // refreshes the catalog, which ends in another onBrowseCompleted.
                    if (isAnotherToBeAdded)
                    {
                        mListView.enablePullToRefresh(true, true);
                        mListView
                                .setOnRefreshListener(new ListViewExRefreshListener()
                                {
                                    @Override
                                    public void onRefresh(ListViewEx view)
                                    {
                                        recordingsCatalog.refresh();
                                    }
                                });
                    }
                    
                    // For a non-empty Presets result at level 1, one add-custom-URL item is
                    // appended; the last-item check stops a second one being added when the same
                    // list completes again.
                    if (!addCategoryList && level == 1
                            && catalog.getType() == TuneInGuideCategory.Presets)
                    {
                        if (itemCount > 0 && !(items.get(itemCount - 1) instanceof OpmlAddCustomUrltem))
                            items.add(new OpmlAddCustomUrltem());
                    }
                    adapter.setItems(items);

                    if (!hadAdapter)
                        mListView.setAdapter(adapter);
                    else
                        ((GroupAdapter) adapter).notifyDataSetChanged();

                    // The list takes focus only if the adapter has at least one enabled item.
                    mListView
                            .setFocusable(adapter.findEnabledItem() ? true
                                                  : false);
                    final FragmentActivity activity = getActivity();
                    if (isLastOneShown && activity != null)
                    {
                        Animation anim = Utils.safeLoadAnimation(activity,
                                R.anim.ani_in_fade);
                        if (anim != null)
                            mListView.setAnimation(anim);
                    }

                    // The saved scroll state is not cleared here, so each completed browse
                    // restores it again.
                    if (mListState != null)
                    {
                        mListView.onRestoreInstanceState(mListState);
                    }
                    mListView.hideRefreshing();

                    // tagNames is non-null only when tagging is on and the gate is open; clearing
                    // the gate stops later browses from adding the same drawer items again.
                    if (tagNames != null && tagNames.size() > 0)
                    {
                        NavigationDrawerActivity navActivity = (NavigationDrawerActivity) getActivity();
                        navActivity.addTextDrawerItems(tagNames);
                        mShouldAddDrawerItems = false;
                    }
                }
            }
        }
    }

    /**
     * For each recording item: hooks this fragment up as the check listener, restores the checked
     * state from mSelectedIds, and attaches the tag from the stored map, or creates one. When a
     * tag filter is set, items are removed in a second loop, so the list is never changed while
     * the for-each loop is still iterating over it. Example: with mSelectedTagHash 0, every item
     * stays.
     */
    private void processItemsForMoreOptions(Context context, List<Item> items)
    {
        if (items != null)
        {
            Map<String, RecordingTag> tagsMap = null;

            tagsMap = RecordingTagHelper.getMap(context);

            Set<Item> itemsToRemove = new HashSet<Item>();
            for (Item item : items)
            {
                if (item instanceof OpmlItemRecording)
                {
                    OpmlItemRecording recording = (OpmlItemRecording) item;
                    String key = recording.getRecordingId();

                    recording.setOnItemCheckListener(this);

                    if (mSelectedIds != null)
                    {
                        recording.setChecked(mSelectedIds.contains(key));
                    }

                    RecordingTag tag = null;

                    if (tagsMap != null && tagsMap.containsKey(key))
                    {
                        tag = tagsMap.get(key);
                        recording.setRecordingTag(tag);
                    }
                    else
                    {
                        // A recording missing from the map gets a new tag keyed by its recording
                        // id and named after the recording; it is stored so the next browse finds
                        // it in the map.
                        tag = new RecordingTag(key, null, recording.getName());
                        RecordingTagHelper.insertOrUpdate(context, tag);
                        recording.setRecordingTag(tag);
                    }
                    
                    if (mSelectedTagHash != 0)
                    {
                        if (mSelectedTagHash != recording.getRecordingTag().getTagHash())
                        {
                            itemsToRemove.add(item);
                        }
                    }
                }
            }

            for (Item item : itemsToRemove)
            {
                items.remove(item);
            }
        }
    }

    /**
     * Clears the drawer, reopens the gate so tag names are added again, and refreshes so the items
     * pick up the edited tags.
     */
    public void onTagEdited()
    {
        ((NavigationDrawerActivity) getActivity()).resetDrawerItems();
        mShouldAddDrawerItems = true;
        recordingsCatalog.refresh();
    }

    /**
     * Stores the filter hash; the refresh leads to onBrowseCompleted, where
     * processItemsForMoreOptions drops recordings with other tags.
     */
    public void onTagClicked(int tagHash)
    {
        mSelectedTagHash = tagHash;
        recordingsCatalog.refresh();
    }

    @Override
    public void onBrowseError(OpmlCatalog catalog, int level,
            int errorCode)
    {
    }

    @Override
    public void onBrowseStarted(OpmlCatalog catalog, List<Item> items,
            String title, int level, int index)
    {
        // Shows the flipper again and selects, or inflates, the list for the level before any
        // items arrive.
        View childFragmentView = fragmentView;
        FragmentActivity parentActivity = getActivity();
        if (childFragmentView != null && parentActivity != null)
        {
            showTabScreenHelp(childFragmentView, false);

            ViewFlipperEx flipper = (ViewFlipperEx) childFragmentView
                                            .findViewById(R.id.browser_flipper);
            if (flipper != null)
            {
                int currentFlipperChildCount = flipper.getChildCount();

                // make sure that we get the right list 
                if (currentFlipperChildCount >= level && flipper.getChildCount() >= level)
                {
                    // Reuses the existing flipper page at index level-1 when the flipper already
                    // has enough children.
                    mListView = (ListViewEx) flipper.getChildAt(level - 1)
                                        .findViewById(R.id.browser_list);
                    UIUtils.themeListView(getActivity(), mListView, false);
                }

                if (mListView == null)
                {
                    // New pages are inflated through a context wrapped in the light theme resource
                    // chosen by the feature provider.
                    Context ctx = parentActivity;
                    ctx = new ContextThemeWrapper(ctx, FeatureProviderUtils
                                                               .getResourceId(
                                                                       "FeatureProvider.Activity.Themes.LightTheme",
                                                                       R.style.Theme_TuneIn_Light,
                                                                       getActivity()));
                    LayoutInflater li = (LayoutInflater) ctx
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Adds pages from the current child count up to the level, and at least one if
                    // no list was found. Example: count 0 and level 2 inflates two pages and
                    // leaves mListView on the second; count 3 with a null list inflates a single
                    // page.
                    for (int i = currentFlipperChildCount; i < level
                            || mListView == null; i++)
                    {
                        ViewGroup flipperItem = (ViewGroup) li.inflate(
                                R.layout.browser_list, null);
                        mListView = (ListViewEx) flipperItem
                                            .findViewById(R.id.browser_list);
                        UIUtils.themeListView(getActivity(), mListView, false);
                        initListView(mListView, items, false);
                        flipper.addView(flipperItem);
                        
                    }
                }
                else
                {
                    // A list that already exists only has its adapter re-initialised with the new
                    // items.
                    initListAdapter(mListView, items, false);
                }

                // The animation flag is true whenever the flipper already had children before this
                // browse; showScreen then shows page level-1.
                boolean isAnimationBack = (currentFlipperChildCount > 0);
                UIUtils.showScreen(parentActivity, flipper,
                        isAnimationBack, level - 1);

                // A result made of a single item of type 10 gets a fade-in animation on the list.
                if (items != null && items.size() == 1
                        && items.get(0).getType() == 10)
                {
                    Animation anim = UIUtils
                                             .getFadeInAnimation(parentActivity);
                    mListView.setAnimation(anim);
                }

            }
        }
    }

    @Override
    public boolean onDoubleActivation()
    {
        // A repeated activation of this screen sends the catalog back to its first level through
        // the controller.
        return OpmlCatalogController.goToFirst(recordingsCatalog);
    }

    /**
     * Makes exactly one of the flipper and the recording background visible: true shows the
     * background, false shows the flipper.
     */
    private void showTabScreenHelp(View fragmentView, boolean showhelp)
    {
        View tips = null;
        View list = null;
        if (fragmentView != null)
        {
            tips = fragmentView.findViewById(showhelp ? R.id.browser_flipper
                                                      : R.id.recording_background);
            list = fragmentView.findViewById(showhelp ? R.id.recording_background
                                                      : R.id.browser_flipper);
        }
        if (tips != null)
        {
            tips.setVisibility(View.GONE);
        }
        if (list != null)
        {
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The background is shown first and stays until a browse starts and switches to the
        // flipper.
        showTabScreenHelp(fragmentView, true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilding on every resume means each return to the fragment reloads the recordings from
        // the provider.
        setupCatalog();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
    }

    private void setupCatalog()
    {
        if (getActivity() != null)
        {
            if (recordingsCatalog != null)
            {
                // The previous catalog goes to destroyCatalog before the field is overwritten, so
                // only the newest catalog is held.
                OpmlCatalogController.destroyCatalog(recordingsCatalog);
            }
            recordingsCatalog = new OpmlCatalog(
                    getActivity(),
                    getActivity().getText(R.string.category_library).toString(),
                    TuneinCatalogProvider.getRecordingsProvider(getActivity()));
            recordingsCatalog.setListener(this);
            recordingsCatalog.setId(TuneinCatalogProvider
                                            .getNextCatalogId());
            recordingsCatalog.setAddEmptyPlaceholderAtRoot(false);
            // Listener and id are set before verify, so any browse callbacks it triggers reach
            // this fragment.
            OpmlCatalogController.verify(recordingsCatalog);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (outState != null)
        {
            if (mSelectedIds != null)
            {
                // The selection is copied into an ArrayList because the bundle stores string
                // lists, not sets; onCreateView reads it back into a HashSet.
                outState.putStringArrayList("selected_ids",
                        new ArrayList<String>(mSelectedIds));
                outState.putInt("selected_tag", mSelectedTagHash);
            }
            if (mListView != null)
            {
                // Only the current level's scroll state is saved; onCreateView restores it into
                // mListState.
                outState.putParcelable("list_state", mListView.onSaveInstanceState());
            }
        }
    }

    @Override
    public void onStop()
    {
        ((NavigationDrawerActivity) getActivity()).resetDrawerItems();
        mShouldAddDrawerItems = true;
        super.onStop();
    }
}
