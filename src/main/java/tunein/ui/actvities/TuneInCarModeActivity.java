/*
 * Runs the car-mode screen: a home screen at child 0 of one outer ViewFlipperEx, plus one browse
 * screen for each root catalog (recommended, recents, presets) that has started browsing. The
 * catalogs are created in onCreate and kept in catalogsById under their ids. A home button calls
 * showRequestedScreen, which refreshes that catalog and flips to the outer child tagged with the
 * same id. The catalog answers through CarModeBrowserEventListener: onBrowseStarted builds or
 * reuses the tagged screen and a list for the requested level inside it, and onBrowseCompleted
 * fills that list. Back first moves the active catalog up a level and then returns to child 0, and
 * audio-session updates refresh the alarm icon and menu and stop a paused session.
 */
package tunein.ui.actvities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.TuneInEventReporter;
import tunein.api.TuneinCatalogProvider;
import tunein.audio.audiosession.model.AudioSession;
import tunein.library.R;
import tunein.library.common.DeviceManager;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.library.opml.ActivityBrowserEventListener;
import tunein.library.opml.BrowserEventListener;
import tunein.library.opml.GroupAdapter;
import tunein.library.opml.Opml;
import tunein.library.opml.OpmlCatalog;
import tunein.library.opml.OpmlGroupAdapter;
import tunein.library.opml.OpmlItem;
import tunein.library.opml.OpmlItemAudio;
import tunein.model.report.EventReport;
import tunein.nowplaying.CarModeController;
import tunein.nowplaying.NowPlayingAppState;
import tunein.player.TuneInAudioState;
import tunein.ui.helpers.UIUtils;

import utility.ListViewEx;
import utility.ListViewExRefreshListener;
import utility.Utils;
import utility.ViewFlipperEx;

/**
 * Lifecycle callbacks go to a CarModeController bound to the button container. Voice search goes
 * to a VoiceRecognitionController created in onCreate, which onActivityResult, onPause and the
 * voice button use without a null check, so they rely on onCreate having run first.
 */
public class TuneInCarModeActivity extends TuneInBaseActivity implements VoiceRecognitionController.IVoiceRecognitionControllerListener {

    private static final String LOG_TAG = TuneInCarModeActivity.class.getSimpleName();
    private Button exitBtn;
    private ViewFlipperEx carModeViewFlipper;
    private TextView presetTxt;
    private TextView recentsTxt;
    private TextView recommendedTxt;

    /**
     * Shown only while the now-playing state reports an active alarm; adaptAlarmIcon hides it
     * otherwise.
     */
    private ImageView imageAlarmView;

    /**
     * One listener instance is handed to all three root catalogs, so each callback tells them
     * apart only by the itemHashCode it receives.
     */
    private final BrowserEventListener mBrowserEventListener = new CarModeBrowserEventListener();

    /**
     * Maps catalog browse events onto views. Each outer screen is found by its itemHashCode tag,
     * and each browse level N is the inner flipper child at index N - 1.
     */
    private class CarModeBrowserEventListener extends ActivityBrowserEventListener {
        public CarModeBrowserEventListener() {
            super(TuneInCarModeActivity.this);
        }

        @Override
        public void onBrowseCompleted(final OpmlCatalog catalog, List<GroupAdapter.Item> items, String path, int state, int itemHashCode, boolean addToHistory, boolean animate) {
            // A null catalog means there is nothing to update, so the views are left as they are.
            if (catalog == null)
                return;
            ListViewEx listView = null;
            // Returns null if onBrowseStarted never created a screen for this id, and then nothing
            // below runs.
            final View parentView = getParentView(itemHashCode);
            if (parentView != null) {
                ViewFlipper viewFlipper = (ViewFlipper) parentView.findViewById(R.id.car_browser_flipper);
                if (viewFlipper != null && viewFlipper.getChildCount() > 0) {
                    // Levels are 1-based, so level 2 lives in inner child 1. A missing child ends
                    // the update, because no list exists to fill.
                    View view = viewFlipper.getChildAt(state - 1);
                    if (view == null)
                        return;
                    listView = (ListViewEx) view.findViewById(R.id.browser_list);
                }
                if (listView != null) {
                    if (items != null) {
                        GroupAdapter adapter = listView.getGroupAdapter();
                        if (adapter != null) {
                            // Pull-to-refresh is turned on only for levels added to history. A
                            // pull then re-runs the same catalog's refresh, which reports back
                            // through these callbacks again.
                            if (addToHistory) {
                                listView.enablePullToRefresh(true, true);
                                listView.setOnRefreshListener(new ListViewExRefreshListener() {
                                    public void onRefresh(final ListViewEx listView) {
                                        catalog.refresh();
                                    }
                                });
                            }
                            // The adapter that onBrowseStarted attached is reused and only its
                            // items are swapped, so the list keeps its identity and click
                            // listener.
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            // The list only takes focus when the adapter has at least one enabled
                            // item, so a list of disabled rows cannot grab focus.
                            listView.setFocusable(adapter.findEnabledItem());
                            if (animate) {
                                listView.setAnimation(AnimationUtils.loadAnimation(TuneInCarModeActivity.this, R.anim.ani_in_fade));
                            }
                        }
                    }
                    // This runs even when items is null or the list has no adapter, so a refresh
                    // spinner started by a pull always stops once browsing completes.
                    listView.hideRefreshing();
                }
            }
        }

        @Override
        public void onBrowseStarted(final OpmlCatalog catalog, final List<GroupAdapter.Item> items, final String path, final int toState, final int itemHashCode) {
            if (catalog == null)
                return;
            // Recorded so that onBack knows which catalog to step back in. It is only meaningful
            // if itemHashCode equals the id the catalog was stored under in catalogsById.
            activeCatalogId = itemHashCode;
            // get the parent view
            View parentView = getParentView(itemHashCode);
            // if null create parent view
            if (parentView == null) {
                // The first browse for a catalog inflates its screen and tags it with
                // itemHashCode. That Integer tag is what getParentView and showRequestedScreen
                // match, and addView places the screen after the home screen at index 0.
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                parentView = layoutInflater.inflate(R.layout.activity_carmode_options, null);
                parentView.setTag(itemHashCode);
                carModeViewFlipper.addView(parentView);
                final View backLayout = parentView.findViewById(R.id.carModeBackLayout);
                final TextView backTxt = (TextView) backLayout.findViewById(R.id.carModeBackText);
                if (backTxt != null) {
                    backTxt.setText(getString(R.string.button_back));
                }
                // The back row goes through onBack, so it behaves the same as the hardware back
                // key.
                backLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        onBack();
                    }
                });
            }
            // get the browser view flipper
            final ViewFlipper browserLayout = (ViewFlipper) parentView.findViewById(R.id.car_browser_flipper);
            if (browserLayout != null) {
                ListViewEx listView = null;
                int viewCount = browserLayout.getChildCount();
                // An existing list is reused when the inner flipper already has at least toState
                // children. For example, toState 2 with three children reuses child 1 instead of
                // inflating a new one.
                if (browserLayout.getChildCount() >= toState) {
                    if (browserLayout.getChildCount() >= toState) {
                        View view = browserLayout.getChildAt(toState - 1).findViewById(R.id.browser_list);
                        if (view != null)
                            listView = (ListViewEx) view;
                    }
                }

                // A new list is appended at the end of the inner flipper. This only lands at index
                // toState - 1 when the flipper holds exactly toState - 1 children.
                if (listView == null) {
                    // create a new list view
                    ViewGroup vg = (ViewGroup) ((LayoutInflater) TuneInCarModeActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.browser_list, null);
                    listView = (ListViewEx) vg.findViewById(R.id.browser_list);
                    listView.setBlack(true);
                    // The catalog is looked up again on every click rather than captured. After
                    // destroyCatalogs clears the map the lookup returns null and the click is
                    // ignored, and the position is translated by ListViewEx before it is passed to
                    // browse.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
                            final OpmlCatalog categoryCatalog = getCategoryCatalog(itemHashCode);
                            if (categoryCatalog != null) {
                                position = ListViewEx.translatePosition(position, parent);
                                categoryCatalog.browse(position, false);
                            }
                        }
                    });
                    browserLayout.addView(vg);
                }
                // disable pull to refresh
                listView.enablePullToRefresh(false, false);

                // create an adapter for the items
                GroupAdapter adapter = null;
                // When items is null no adapter is built, so a reused list keeps showing its
                // previous adapter.
                if (items != null) {
                    adapter = new OpmlGroupAdapter();
                    adapter.setItems(items);
                }
                // attach to listview
                if (adapter != null) {
                    listView.setFocusable(adapter.findEnabledItem());
                    listView.setAdapter(adapter);
                }
                // A lone item of type 10 fades in after a delay: setting the start offset to the
                // animation's own duration makes a fade of length D start after D.
                if (items != null && items.size() == 1 && items.get(0).getType() == 10) {
                    final Animation animation = AnimationUtils.loadAnimation(TuneInCarModeActivity.this, R.anim.ani_in_fade);
                    // delay the fade start by the animation's own duration
                    animation.setStartOffset(animation.getDuration());
                    listView.setAnimation(animation);
                }
                //switch to the new screen
                UIUtils.showScreen(TuneInCarModeActivity.this, browserLayout, (viewCount > 0), toState - 1);
                // After the switch, the delayed fade is replaced by UIUtils' fade-in animation for
                // the same single type-10 item case.
                if (items != null && items.size() == 1 && items.get(0).getType() == 10) {
                    listView.setAnimation(UIUtils.getFadeInAnimation(TuneInCarModeActivity.this));
                }
            }//end if viewFlipper
        } //end onBrowseStarted

        @Override
        public boolean onBrowseItem(OpmlCatalog catalog, OpmlItem opmlItem) {
            // A null item counts as having no audio. Choosing an audio item returns to the home
            // screen before the base listener handles the item.
            OpmlItemAudio audio = opmlItem == null ? null : opmlItem.getAudio();
            if (audio != null) {
                showBackScreen();
            }
            return super.onBrowseItem(catalog, opmlItem);
        }
    }

    /**
     * Switches viewFlipper to index, sliding in from the right when fade is true. It then calls
     * removeLogos on the list of the screen being left, if that screen has a browser_list.
     */
    public static void showNextScreen(final Activity activity, final ViewFlipper viewFlipper, final boolean fade, final int index) {
        if (viewFlipper != null) {
            // Captured before setDisplayedChild so that the cleanup below targets the screen being
            // left, not the one being shown.
            final int currentChild = viewFlipper.getDisplayedChild();
            Animation inAnimation = null;
            if (fade) {
                inAnimation = AnimationUtils.loadAnimation(activity, R.anim.ani_in_from_right);
                inAnimation.setAnimationListener(new Animation.AnimationListener() {
                    // With animation, the logos are removed only after the in-animation ends, so
                    // the outgoing list stays intact while it is still sliding out.
                    public void onAnimationEnd(final Animation animation) {
                        final View view = viewFlipper.getChildAt(currentChild).findViewById(R.id.browser_list);
                        if (view != null && view instanceof ListViewEx) {
                            final ListViewEx listViewEx = (ListViewEx) view;
                            listViewEx.removeLogos();
                        }
                    }

                    public void onAnimationRepeat(final Animation animation) {
                    }

                    public void onAnimationStart(final Animation animation) {
                    }
                });
            }
            // Passing null animations when fade is false makes the switch instant.
            viewFlipper.setInAnimation(inAnimation);
            Animation outAnimation = null;
            if (fade) {
                outAnimation = AnimationUtils.loadAnimation(activity, R.anim.ani_out_to_left);
            }
            viewFlipper.setOutAnimation(outAnimation);
            viewFlipper.setDisplayedChild(index);
            // Without animation there is nothing to wait for, so the previous list's logos are
            // removed right away.
            if (!fade) {
                final View view = viewFlipper.getChildAt(currentChild).findViewById(R.id.browser_list);
                if (view != null && view instanceof ListViewEx) {
                    final ListViewEx listViewEx = (ListViewEx) view;
                    listViewEx.removeLogos();
                }
            }
        }
    }

    private CarModeController carModeController = null;

    /**
     * If the voice controller does not handle the button (returns false), the regular search
     * screen opens instead.
     */
    protected void handleVoiceSearchButton() {
        if (!voiceController.handleVoiceSearchButton(this)) {
            Utils.onSearchClick(this, null, true);
        }
    }

    protected void stopAutoSelectTimer() {
        voiceController.stopAutoSelectTimer();
    }

    @Override
    public String getLocalizedString(int id) {
        return getString(id);
    }

    @Override
    public void muteAudio() {
        // Mutes or unmutes only the music stream through the system AudioManager; other streams
        // are untouched.
        final AudioManager audioPlayer = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioPlayer.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    @Override
    public void unmuteAudio() {
        final AudioManager audioPlayer = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioPlayer.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Holds the three root catalogs, keyed by catalog id. Access goes through synchronized methods
     * that lock on the activity instance.
     */
    private SparseArray<OpmlCatalog> catalogsById = new SparseArray<OpmlCatalog>();
    /**
     * Id of the catalog whose screen last started browsing, set in onBrowseStarted and read by
     * onBack.
     */
    private int activeCatalogId;
    private int recentsCatalogId;
    private int presetsCatalogId;
    private int recommendedCatalogId;
    private VoiceRecognitionController voiceController = null;

    /**
     * Uses the same lock as getCategoryCatalog and destroyCatalogs, so reads never overlap a put
     * or the clear during teardown.
     */
    private void addCatalog(final int id, final OpmlCatalog catalog) {
        synchronized (this) {
            catalogsById.put(id, catalog);
        }
    }

    private OpmlCatalog getCategoryCatalog(final int itemHash) {
        synchronized (this) {
            return catalogsById.get(itemHash);
        }
    }

    /**
     * Finds the outer screen whose tag equals itemHash. Child 0 (the home screen) is skipped, and
     * null is returned when no screen matches.
     */
    protected View getParentView(final int itemHash) {
        View view = null;
        // The loop runs one index past the last child; getChildAt returns null there, which is
        // skipped, so an unmatched search ends with view null. Every child from index 1 on must
        // carry an Integer tag, or the unboxing below fails.
        for (int i = 1; i <= carModeViewFlipper.getChildCount(); i++) {
            view = carModeViewFlipper.getChildAt(i);
            if (view == null) {
                continue;
            }
            final int id = (Integer) view.getTag();
            if (itemHash == id) {
                view = carModeViewFlipper.getChildAt(i);
                break;
            }
        }
        return view;
    }

    /**
     * Each create method stores the catalog under the id the catalog reports, and the matching
     * home button later looks it up by that same id.
     */
    private void createCatalogPresets() {
        final String stationsName = getResources().getText(R.string.tab_presets_stations).toString();
        final OpmlCatalog catPresets = TuneinCatalogProvider.getPresetsCatalog(this, this.mBrowserEventListener, stationsName);
        presetsCatalogId = catPresets.getId();
        addCatalog(presetsCatalogId, catPresets);
    }

    private void createCatalogRecents() {
        final OpmlCatalog newCatalog = TuneinCatalogProvider.getRecentsCatalog(this.tuneinCtx, this.mBrowserEventListener, "");
        this.recentsCatalogId = newCatalog.getId();
        addCatalog(this.recentsCatalogId, newCatalog);
    }

    /**
     * The recommended catalog is built directly rather than by the provider. It takes its id from
     * the provider's shared counter and is told not to add an empty placeholder at its root.
     */
    private void createCatalogRecommended() {
        final String cTitle = getResources().getText(R.string.category_recommended).toString();
        final OpmlCatalog catalog = new OpmlCatalog(this, cTitle, Opml.getRecommendedUrl());
        catalog.setListener(this.mBrowserEventListener);
        catalog.setId(TuneinCatalogProvider.getNextCatalogId());
        catalog.setAddEmptyPlaceholderAtRoot(false);
        this.recommendedCatalogId = catalog.getId();
        addCatalog(this.recommendedCatalogId, catalog);
    }

    /**
     * Runs in onCreate before setup, so all three ids are set before any home button can be
     * pressed.
     */
    private void createRootCatalogs() {
        createCatalogRecommended();
        createCatalogRecents();
        createCatalogPresets();
    }

    /**
     * Each catalog is stopped and has its listener removed before the map is cleared, so a browse
     * still in flight can no longer reach this activity's views. On an empty map nothing happens.
     */
    private void destroyCatalogs() {
        synchronized (this) {
            final int count = this.catalogsById.size();
            for (int i = 0; i < count; i++) {
                final OpmlCatalog catItem = this.catalogsById.get(this.catalogsById.keyAt(i));
                catItem.stop();
                catItem.setListener(null);
            }
            this.catalogsById.clear();
        }
    }

    @Override
    public void onAudioSessionUpdated(AudioSession session) {
        super.onAudioSessionUpdated(session);
        updateAudio();
    }

    /**
     * Called from onCreate, configuration changes and every audio-session update. A session found
     * in the Paused state is stopped, so car mode never keeps a paused stream.
     */
    private void updateAudio() {
        adaptAlarmIcon();
        invalidateOptionsMenu();
        final AudioSession session = getAudioController().getAudioSession();
        // a paused session is stopped in car mode
        if (session != null && TuneInAudioState.fromInt(session.getState()) == TuneInAudioState.Paused) {
            session.stop();
        }
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        // A null view is ignored. The voice view is handled here, and every other view goes to the
        // base class.
        if (view == null) {
            return;
        }

        if (view.getId() == R.id.voice) {
            handleVoiceSearchButton();
            return;
        }
        super.onActionBarViewClicked(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to the voice controller, which reads its own request
        // codes.
        voiceController.onActivityResult(this, requestCode, resultCode, data);
    }

    private void startVoiceRecognitionActivity() {
        voiceController.startVoiceRecognitionActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // onConfigurationChanged runs on the UI thread, where runOnUiThread executes at once, so
        // this rebuild finishes before super is called. checkOrientation replaces the button
        // container first, then setup re-binds views and builds a new controller, and checkLocale
        // sets the texts again.
        runOnUiThread(new Runnable() {
            public void run() {
                checkOrientation();
                setup();
                updateAudio();
                checkLocale();
            }
        });
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The car-mode theme must be set before super.onCreate and setContentView, or the inflated
        // views would use the default theme.
        setTheme(R.style.Theme_TuneIn_CarMode);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carmode);
        voiceController = new VoiceRecognitionController(this);
        // Car mode is flagged on the shared context and in mode tracking here, and both are undone
        // in onDestroy.
        tuneinCtx.setMobileCarMode(true);
        tunein.analytics.ModeTracker.setMode("car");

        // Catalogs come first so that their ids exist before setup attaches the button listeners.
        // checkOrientation must run before setup and checkLocale, which look up views afterwards.
        createRootCatalogs();
        checkOrientation();
        setup();
        checkLocale();
        textToSpeech();
        updateAudio();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The car menu is inflated only when voice search is available; returning false means no
        // options menu is shown.
        if (DeviceManager.checkVoiceSearchAvailable(TuneInCarModeActivity.this)) {
            final MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.car_menu, menu);
            menu.findItem(R.id.menu_help).setTitle(getString(R.string.menu_help));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {

        // Mode tracking and the car-mode flag are cleared first. Then the catalogs and the
        // controller are torn down, and super.onDestroy runs last.
        tunein.analytics.ModeTracker.clearMode();
        tuneinCtx.setMobileCarMode(false);

        destroyCatalogs();

        if (carModeController != null) {
            carModeController.onDestroy();
            carModeController = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return onBack();
            case KeyEvent.KEYCODE_SEARCH:
                Utils.onSearchClick(this, null, true);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // Toggles the global talkback flag and starts text-to-speech only when it has just been
        // switched on. onPrepareOptionsMenu then shows the matching title and icon.
        if (id == R.id.menu_mute_talkback) {
            Globals.setTalkBack(!Globals.isTalkBack());
            if (Globals.isTalkBack()) {
                tuneinCtx.initTextToSpeech();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pause and stop notify the controller before super, while start and resume call super
        // first, so the controller is active only inside the activity's visible span.
        if (carModeController != null) {
            carModeController.onPause();
        }
        // The voice controller's auto-select timer is stopped on pause so it cannot fire while the
        // activity is in the background.
        stopAutoSelectTimer();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The talkback item is relabelled only when both conditions hold. Its title and icon show
        // the action a tap will take: mute when talkback is on, enable when it is off.
        if (tuneinCtx.isTalkBackNotAvil() && DeviceManager.checkVoiceSearchAvailable(TuneInCarModeActivity.this)) {
            final MenuItem item = menu.findItem(R.id.menu_mute_talkback);
            String tag = null;
            if (Globals.isTalkBack()) {
                tag = getString(R.string.menu_mute_talk_back);
                item.setIcon(android.R.drawable.ic_lock_silent_mode_off);
            } else {
                tag = getString(R.string.menu_talk_back);
                item.setIcon(android.R.drawable.ic_lock_silent_mode);
            }
            item.setTitle(tag);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (carModeController != null) {
            carModeController.onResume();
        }
    }

    @Override
    protected void onSearchClick() {
        Utils.onSearchClick(this, null, true);
    }

    @Override
    public void onSearchClick(final String query) {
        Utils.onSearchClick(this, query, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (carModeController != null) {
            carModeController.onStart();
        }
    }

    @Override
    public void onStop() {
        if (carModeController != null) {
            carModeController.onStop();
        }
        super.onStop();
    }

    @Override
    public void onSupportContentChanged() {
        // Any content change rebuilds the options menu, so the talkback label stays current.
        invalidateOptionsMenu();
    }

    private void adaptAlarmIcon() {
        boolean flag = false;
        // If there is no now-playing state, flag stays false and the alarm icon is hidden.
        NowPlayingAppState appState = TuneIn.get().getNowPlayingAppContext().getNowPlayingAppState();
        if (appState != null) {
            flag = appState.isAlarmActive();
        }
        if (imageAlarmView != null) {
            imageAlarmView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears the button container and inflates the portrait or landscape button layout into it,
     * filling the container in both directions. Views found earlier inside it are no longer on
     * screen after this.
     */
    private void checkOrientation() {
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.carmode_buttons);
        viewGroup.removeAllViews();
        int layoutId = DeviceManager.isScreenInPortraitMode(this) ? R.layout.activity_carmode_buttons: R.layout.activity_carmode_buttons_land;
        View buttonsView = ((ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null));
        viewGroup.addView(buttonsView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * If the active catalog is deeper than level 1, it goes back one level and the key counts as
     * handled. Otherwise the flipper returns to the home screen and false is returned.
     */
    private boolean onBack() {
        if (catalogsById.size() > 0) {
            final OpmlCatalog cat = getCategoryCatalog(activeCatalogId);
            if (cat != null && cat.getLevel() > 1) {
                cat.back();
                return true;
            }
            showBackScreen();
        }
        return false;
    }

    /**
     * Voice availability is read once here and captured by the click listener, so it only changes
     * when checkLocale runs this again.
     */
    private void setUpSpeakButton() {
        final LinearLayout search = (LinearLayout) findViewById(R.id.carModeVoice);
        final TextView searchTextView = (TextView) findViewById(R.id.carModeVoiceSearchText);
        if (search != null) {
            final boolean voiceSearchAvailable = DeviceManager.checkVoiceSearchAvailable(this);
            final ImageView searchImageView = (ImageView) search.findViewById(R.id.carModeVoiceSearchImage);
            if (voiceSearchAvailable) {
                searchTextView.setText(getString(R.string.voice_search));
                searchImageView.setImageResource(R.drawable.car_voice_search);
            } else {
                searchTextView.setText(getString(R.string.search_hint));
                searchImageView.setImageResource(R.drawable.search_car);
            }
            search.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View arg0) {
                    // Without voice search, the button opens the search screen with an empty
                    // query.
                    if (voiceSearchAvailable) {
                        startVoiceRecognitionActivity();
                    } else {
                        Utils.onSearchClick(TuneInCarModeActivity.this, "", true);
                    }
                }
            });
        }
    }

    /**
     * Re-run on every configuration change, so every view lookup and listener is bound again. Each
     * home button reads its catalog id when clicked, not when bound.
     */
    private void setup() {
        exitBtn = (Button) findViewById(R.id.carModeExit);
        carModeViewFlipper = (ViewFlipperEx) findViewById(R.id.carModeViewFlipper);

        LinearLayout presetBtn = (LinearLayout) findViewById(R.id.carModePreset);
        presetTxt = (TextView) findViewById(R.id.carModePresetText);
        presetBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                showRequestedScreen(presetsCatalogId);
            }
        });

        LinearLayout recentsBtn = (LinearLayout) findViewById(R.id.carModeRecents);
        recentsTxt = (TextView) findViewById(R.id.carModeRecentsText);
        recentsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                showRequestedScreen(recentsCatalogId);
            }
        });

        LinearLayout recommendedBtn = (LinearLayout) findViewById(R.id.carModeRecommended);
        recommendedTxt = (TextView) findViewById(R.id.carModeRecommendedText);
        recommendedBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                showRequestedScreen(recommendedCatalogId);
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // An end-of-car-mode analytics event is sent before finish, so it is reported even
                // though onDestroy runs later.
                new TuneInEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.CAR, AnalyticsConstants.EventAction.END, AnalyticsConstants.EventLabel.BASE));
                finish();
            }
        });
        imageAlarmView = (ImageView) findViewById(R.id.mini_player_alarm);
        setupCarModeController();
    }

    /**
     * Replaces the controller bound to the button container. When a controller already existed, as
     * on a configuration change, the old one is stopped and the new one started at once. From
     * onCreate the new controller waits for onStart.
     */
    private void setupCarModeController() {
        View carModeContent = findViewById(R.id.carmode_buttons);
        if (carModeContent != null) {
            boolean shouldAutoStart = false;
            if (carModeController != null) {
                shouldAutoStart = true;
                carModeController.onStop();
            }
            carModeController = new CarModeController(this, carModeContent);
            if (shouldAutoStart) {
                carModeController.onStart();
            }
        }
    }

    /**
     * Returns false if the id has no catalog or a stream is still being requested; otherwise it
     * flips to the catalog's screen and returns true.
     */
    protected boolean showRequestedScreen(int id) {
        final OpmlCatalog catalog = getCategoryCatalog(id);
        if (catalog != null) {
            final AudioSession audioSession = getAudioController().getAudioSession();
            // don't go forward in the menu while a stream is being requested
            if (audioSession != null && TuneInAudioState.fromInt(audioSession.getState()) == TuneInAudioState.Requesting) {
                return false;
            }
            // Timeouts are checked and the catalog is checked before the switch. Any browse it
            // starts reports back through CarModeBrowserEventListener.
            catalog.checkTimeouts();
            catalog.check();
            int toState;
            // Uses the same scan as getParentView, starting at 1 to skip the home screen. toState
            // ends at the index of the child whose tag equals id.
            for (toState = 1; toState <= carModeViewFlipper.getChildCount(); toState++) {
                View view = carModeViewFlipper.getChildAt(toState);
                if (view == null) {
                    continue;
                }
                final int pos = (Integer) view.getTag();
                if (id == pos) {
                    break;
                }
            }
            // The outer flipper always slides here, and the previous screen's list has its logos
            // removed once the animation ends.
            showNextScreen(this, carModeViewFlipper, true, toState);
        } else {
            return false;
        }
        return true;
    }

    private void showBackScreen() {
        // Only acts when a screen other than home is showing. It slides back from the left to
        // child 0 and leaves each catalog's inner levels as they are.
        if (carModeViewFlipper != null && carModeViewFlipper.getDisplayedChild() > 0) {
            carModeViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.ani_in_from_left));
            carModeViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.ani_out_to_right));
            carModeViewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Each label is set only if its view was found. The exit button gets its longer text in
     * portrait and the short one in landscape, and the voice/search button is rebuilt last.
     */
    protected void checkLocale() {
        if (presetTxt != null)
            presetTxt.setText(getString(R.string.category_follows));
        if (recentsTxt != null)
            recentsTxt.setText(getString(R.string.category_recents));
        if (recommendedTxt != null)
            recommendedTxt.setText(getString(R.string.category_recommended));
        if (exitBtn != null) {
            if (DeviceManager.isScreenInPortraitMode(TuneInCarModeActivity.this)) {
                exitBtn.setText(getString(R.string.menu_carmode_exit));
            } else {
                exitBtn.setText(getString(R.string.menu_exit));
            }
        }
        setUpSpeakButton();
    }

    /**
     * Starts text-to-speech through the shared context. onOptionsItemSelected calls the same init
     * again whenever talkback is turned back on.
     */
    private void textToSpeech() {
        tuneinCtx.initTextToSpeech();
    }

}
