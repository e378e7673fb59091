/*
 * Shows an options screen for the audio currently playing, with guide entries, a playlist entry
 * and a profile entry listed in a refreshable list with an ad banner. onCreate wires up the list
 * and shows a spinner, and each audio-session update calls updateOptions, which fetches guide
 * options for the session's profile id on a callback and hands them to buildOptions. buildOptions
 * refills the shared mOptionsMenuItems list and rebinds the adapter, and the click listener reads
 * that same list by position. Browse events from catalogs come back through one shared listener
 * that rebuilds the options or sends subscription-only audio to upsell.
 */
package tunein.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.beltadex.tuneinadsdkv2.AdProvider;
import com.beltadex.tuneinadsdkv2.AdViewController;

import java.util.ArrayList;
import java.util.List;

import tunein.audio.audioservice.dataaccess.GuideQuery;
import tunein.audio.audiosession.model.AudioSession;
import tunein.controllers.UpsellController;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.NetworkSettings;
import tunein.library.common.TuneIn;
import tunein.library.opml.ActivityBrowserEventListener;
import tunein.library.opml.BrowserEventListener;
import tunein.library.opml.GroupAdapter;
import tunein.library.opml.Opml;
import tunein.library.opml.OpmlCatalog;
import tunein.library.opml.OpmlItem;
import tunein.library.opml.OpmlItemAudio;
import tunein.library.opml.OpmlItemFolder;
import tunein.nowplaying.OptionsMenuAdapter;
import tunein.nowplaying.OptionsMenuItem;
import tunein.player.TuneInGuideCategory;
import tunein.ui.actvities.OpmlActivity;
import tunein.ui.actvities.TuneInBaseActivity;
import tunein.ui.actvities.fragments.OpmlFragmentsListener;

import utility.GuideItemUtils;
import utility.ListViewEx;
import utility.ListViewExRefreshListener;

public class PlayerOptionsActivity extends TuneInBaseActivity implements OpmlFragmentsListener, ListViewExRefreshListener {

    /**
     * Null until setUpOptions runs in onCreate; callbacks that touch it check for null first.
     */
    public ListViewEx listOptions;
    /**
     * Last session passed to onAudioSessionUpdated, read by the playlist and profile builders;
     * updateOptions reads the controller's session instead.
     */
    private AudioSession mAudioSession;
    private final BrowserEventListener mBrowserEventListener;
    /**
     * List rows map one-to-one onto this list by position; it is cleared and refilled on every
     * rebuild.
     */
    private final List<OptionsMenuItem> mOptionsMenuItems = new ArrayList<>();

    /**
     * One listener is shared by every catalog built here and by this activity's own onBrowseItem.
     */
    public PlayerOptionsActivity() {
        mBrowserEventListener = new ActivityBrowserEventListener(this) {
            @Override
            public void onBrowseCompleted(final OpmlCatalog catalog, final List<GroupAdapter.Item> items, final String message, final int errorCode, final int errorHttpStatus, final boolean isShowToast, final boolean requestAds) {
                // A finished browse rebuilds the whole option list from the current session, then
                // stops the pull-to-refresh spinner.
                updateOptions();

                if(listOptions != null) {
                    listOptions.hideRefreshing();
                }
            }

            @Override
            public boolean onBrowseItem(final OpmlCatalog catalog, final OpmlItem item) {
                final OpmlItemAudio audio = (item == null) ? null : item.getAudio();
                // Audio that needs a subscription is not browsed; returning true marks the item as
                // handled so the default browse does not also run.
                if (audio != null && audio.subscriptionRequired()) {
                    new UpsellController(PlayerOptionsActivity.this).launchUpsell("opmlplayeroptions", false);
                    return true;
                }

                return super.onBrowseItem(catalog, item);
            }
        };

    }

    /**
     * Adds an entry that browses the option's URL, normalized by getOpmlUrl, through a catalog
     * carrying the given id; its runnable does nothing because clicks on catalog entries open
     * OpmlActivity instead.
     */
    private void addAudioOptionToOptionsMenu(final OpmlItem opmlItem, final int optionId) {
        final String url = getOpmlUrl(opmlItem.getUrl());
        final OpmlItemFolder newOpmlItem = new OpmlItemFolder(opmlItem.getOpmlType(), opmlItem.getName(), null, url, "", "", null);
        final OpmlCatalog catalog = getOpmlCatalog(opmlItem, optionId, url);
        catalog.setListener(mBrowserEventListener);
        final Runnable runnable = new Runnable(){
            @Override
            public void run(){
            }
        };

        mOptionsMenuItems.add(new OptionsMenuItem(newOpmlItem, catalog, runnable));
    }

    /**
     * Adds a playlist entry for the primary guide id, skipped for uploads, podcasts, a missing
     * session or an empty id; its catalog points at the playlist root URL for that id.
     */
    private void addViewPlaylistToMenu(final int menuItemId) {
        if(mAudioSession != null) {
            final String audioGuideId = mAudioSession.getPrimaryAudioGuideId();
            if (!TextUtils.isEmpty(audioGuideId) && !mAudioSession.isUpload() && !mAudioSession.isPodcast()) {
                final String playListName = getString(R.string.category_playlist);
                final OpmlItemFolder opmlItem = new OpmlItemFolder(TuneInGuideCategory.Playlist, playListName, null, Opml.getPlaylistRootUrl(audioGuideId), "", "", null);
                final OpmlCatalog cat = new OpmlCatalog(PlayerOptionsActivity.this, "", Opml.getPlaylistRootUrl(audioGuideId));
                cat.setId(menuItemId);
                cat.setListener(mBrowserEventListener);
                cat.setType(TuneInGuideCategory.Playlist);
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        cat.first();
                        cat.invalidate();
                        cat.check();
                    }
                };

                mOptionsMenuItems.add(new OptionsMenuItem(opmlItem, cat, runnable));
            }
        }
    }

    /**
     * Adds a profile entry only when a profile id exists and the audio is not an upload; its
     * runnable looks the id up again at click time, so it uses the session current then.
     */
    private void addVisitProfileToMenu() {
        final String guideId = GuideItemUtils.getProfileId(mAudioSession);
        if(!TextUtils.isEmpty(guideId) && !mAudioSession.isUpload()) {
            final String visitProfile = getString(R.string.view_profile);
            final OpmlItemFolder opmlItem = new OpmlItemFolder(TuneInGuideCategory.Station, visitProfile, null, "", "", "", null);
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final String profileId = GuideItemUtils.getProfileId(mAudioSession);
                    final Intent intent = new IntentFactory().buildProfileIntent(tuneinCtx, profileId, null, null, false);
                    startActivity(intent);
                }
            };

            mOptionsMenuItems.add(new OptionsMenuItem(opmlItem, runnable));
        }
    }

    /**
     * Without an ad provider no controller is built and the screen shows no banner.
     */
    private void buildAdViewController() {
        final AdProvider adProvider = TuneIn.get().getAdProvider();
        if (adProvider == null) {
            return;
        }

        final ViewGroup adContainer = (ViewGroup) findViewById(R.id.activity_player_options_ad_container);

        mAdViewController = new AdViewController.Builder(adProvider)
                .withAdContainerBanner(adContainer)
                .withListener(this)
                .build();

        updateAdScreenName(getAdScreenName());
    }

    /**
     * Rebuilds the menu from scratch: guide options first, then playlist, then profile if online,
     * and finally rebinds the list. Ids count only kept options, e.g. options [Streams, B, C] give
     * B id 1, C id 2 and the playlist id 3.
     */
    private void buildOptions(final List<OpmlItem> options, final AudioSession audioSession) {
        mOptionsMenuItems.clear();
        int menuItemId = 0;

        if(options != null) {
            for (final OpmlItem opmlItem : options) {
                // Null entries and Streams entries are dropped and do not consume an id.
                if (opmlItem != null && opmlItem.getOpmlType() != TuneInGuideCategory.Streams) {
                    ++menuItemId;
                    addAudioOptionToOptionsMenu(opmlItem, menuItemId);
                }
            }
        }

        if(audioSession != null && !TextUtils.isEmpty(audioSession.getPrimaryAudioGuideId()) && !audioSession.isUpload() && !audioSession.isPodcast()) {
            addViewPlaylistToMenu(menuItemId + 1);
        }

        if(NetworkSettings.haveInternet()) {
            addVisitProfileToMenu();
        }
        setupListRoot();
    }

    /**
     * Builds a catalog named after the option, typed by its category, with the given id and URL.
     */
    private OpmlCatalog getOpmlCatalog(
            OpmlItem opmlItem, int id, String url) {
        TuneInGuideCategory category = opmlItem.getOpmlType();
        OpmlCatalog catalog = new OpmlCatalog(this, opmlItem.getName(), url);
        catalog.setId(id);
        catalog.setType(opmlItem.getOpmlType());
        // Longer timeout for now-playing catalogs
        if (category == TuneInGuideCategory.NowPlaying) {
            catalog.setTimeout(60000L);
        }
        return catalog;
    }

    private String getOpmlUrl(final String url) {
        return Opml.getCorrectUrlImpl(url, true, true);
    }

    private void setUpOptions() {
        listOptions = (ListViewEx) findViewById(R.id.player_options_list);
        // Positions past the end of the list, e.g. from a stale adapter during a rebuild, are
        // ignored.
        listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if(position < mOptionsMenuItems.size()) {
                    final OptionsMenuItem optionsMenuItem = mOptionsMenuItems.get(position);
                    if(optionsMenuItem != null) {
                        final OpmlCatalog catalog = optionsMenuItem.getCatalog();
                        // Entries with a catalog open OpmlActivity on the catalog's URL and title;
                        // otherwise the entry's runnable runs in place.
                        if (catalog != null) {
                            // Use catalog to browse to an OPML page
                            final Intent intent = new Intent(view.getContext(), OpmlActivity.class);
                            intent.putExtra("guide_title", optionsMenuItem.getItem().getName());
                            intent.putExtra("guide_URL", catalog.getUrl());
                            startActivity(intent);
                        } else {
                            // Execute the runnable for a non-opml action
                            final Runnable runnable = optionsMenuItem.getRunnable();
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    }
                }
            }
        });
        // The spinner stays up until setupListRoot or a finished browse hides it.
        listOptions.showRefreshing();
        listOptions.setFocusable(false);
        listOptions.setNoPaddingWhenNoLogo(true);
        listOptions.setOnRefreshListener(this);
        listOptions.showRefreshing();
    }

    /**
     * Binds a fresh adapter over the shared list, makes the list focusable only if some item is
     * enabled, and selects the first row.
     */
    private void setupListRoot() {
        if (listOptions != null) {
            final OptionsMenuAdapter optionsMenuAdapter = new OptionsMenuAdapter();
            optionsMenuAdapter.setItems(mOptionsMenuItems);
            listOptions.setAdapter(optionsMenuAdapter);
            listOptions.setFocusable(optionsMenuAdapter.hasEnabledItem());
            listOptions.setSelection(0);
            listOptions.hideRefreshing();
        }
    }

    /**
     * With no session nothing changes, so the old entries and spinner remain. With a profile id
     * the options arrive through the callback, and a failed query still builds the playlist and
     * profile entries.
     */
    private void updateOptions() {
        final AudioSession audioSession = getAudioController().getAudioSession();
        if(audioSession == null) {
            return;
        }
        // Cleared right away so clicks during the async query do not hit old entries.
        mOptionsMenuItems.clear();

        final String guideId = GuideItemUtils.getProfileId(audioSession);
        if(!TextUtils.isEmpty(guideId)) {
            GuideQuery guideQuery = new GuideQuery();
            guideQuery.getGuideOptions(guideId, new GuideQuery.ResultCallback<List<OpmlItem>>() {
                @Override
                public void onResult(List<OpmlItem> result) {
                    buildOptions(result, audioSession);
                }

                @Override
                public void onFailure() {
                    buildOptions(null, audioSession);
                }
            });
        }
        else {
            buildOptions(null, audioSession);
        }
    }

    /**
     * No catalog state is kept between screens, so callers always get null.
     */
    @Override
    public OpmlCatalog.Snapshot getCatalogSnapshot(String id) {
        return null;
    }

    @Override
    public void onAudioSessionUpdated(final AudioSession audioSession) {
        super.onAudioSessionUpdated(audioSession);

        // Stored before updateOptions so the playlist and profile builders see this session.
        mAudioSession = audioSession;
        updateOptions();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes browse requests through the shared listener so the subscription check applies here
     * too.
     */
    @Override
    public boolean onBrowseItem(final OpmlCatalog catalog, final OpmlItem item) {
        return mBrowserEventListener.onBrowseItem(catalog, item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_options);
        buildAdViewController();
        setTitle(getString(R.string.options));
        // Must follow setContentView, since it looks up the list view in the inflated layout.
        setUpOptions();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The spinner is hidden at once even though guide options may still arrive later and rebuild
     * the list.
     */
    @Override
    public void onRefresh(ListViewEx listview) {
        updateOptions();
        listview.hideRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Installs the toolbar as the action bar on every call; an empty or null title leaves the
     * current text, and the up arrow is enabled so home taps reach onBackPressed.
     */
    @Override
    public void setTitle(final CharSequence title) {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.design_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if ((title != null) && (title.length() > 0)) {
                    actionBar.setTitle(title.toString());
                }
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}
