/*
 * Shows a search screen, or on a TV device forwards the launch intent's extras to a leanback
 * search activity and finishes. Otherwise it reads a query, item token and attributes from a
 * search or play-from-search intent and passes them to the SearchFragment in the layout. The
 * toolbar's search item is expanded into an always-open SearchView, and its text is carried over
 * when the menu is rebuilt. While the activity is paused, menu creation is refused, and onResume
 * invalidates the menu so it is built again. The auto-play flag comes from a car-mode extra or a
 * play-from-search action and is saved under "auto_play" across recreation.
 */
package tunein.ui.actvities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.beltadex.tuneinadsdkv2.AdProvider;
import com.beltadex.tuneinadsdkv2.AdViewController;

import tunein.fragments.search.SearchFragment;
import tunein.leanback.LeanBackSearchActivity;
import tunein.leanback.LeanbackUtils;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.ui.helpers.UIUtils;

import utility.Utils;

public class TuneInSearchActivity extends NavigationDrawerActivity {

    /**
     * Without an ad provider mAdViewController is left unset. Otherwise it binds a banner to the
     * search ad container, with this activity as listener, and reports the screen name "Search".
     */
    private void buildAdViewController() {
        AdProvider provider = TuneIn.get().getAdProvider();
        if (provider == null)
            return;

        ViewGroup adContainer = (ViewGroup) findViewById(R.id.activity_search_ad_container);

        mAdViewController = new AdViewController.Builder(provider)
                .withAdContainerBanner(adContainer)
                .withListener(this)
                .build();

        updateAdScreenName(getAdScreenName());
    }

    /**
     * Query, item token and attributes come from the intent or from merged saved state, and
     * processSearch always passes them to the fragment together.
     */
    private String mQuery;
    private String mItemToken;
    private Bundle mAttributes;
    private SearchView mSearchView;
    /**
     * Becomes true for a play-from-search action or a "from_car_mode" extra.
     */
    private boolean mShouldAutoPlay;
    private SearchFragment mFragment;
    /**
     * Set in onPause and cleared in onResume; while it is true, onCreateOptionsMenu returns false.
     */
    private boolean mPaused;

    /**
     * The current flag is the default, so an absent extra leaves auto-play unchanged.
     */
    private void checkFromCarMode(){
        Intent intent = getIntent();
        mShouldAutoPlay = intent.getBooleanExtra("from_car_mode", mShouldAutoPlay);
    }

    /**
     * The fragment is looked up once and cached; if the slot holds no SearchFragment, this returns
     * null and callers skip their work.
     */
    private SearchFragment getSearchFragment() {
        if (mFragment == null) {
            final Fragment f = getSupportFragmentManager().findFragmentById(R.id.search_fragment_new);
            if (f != null && f instanceof SearchFragment) {
                this.mFragment = (SearchFragment) f;
            }
        }
        return mFragment;
    }

    /**
     * Only search and play-from-search actions change the fields, and other actions leave the
     * previous query in place. A missing extra sets its field to null. In onCreate mSearchView is
     * still null, so only the fields are filled.
     */
    private void parseIntent(Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            boolean isSearch = Intent.ACTION_SEARCH.equals(action);
            boolean isIndexPlay = MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(action);
            if(isIndexPlay) {
                mShouldAutoPlay = true;
            }

            if(isSearch || isIndexPlay) {
                mQuery = intent.getStringExtra(SearchManager.QUERY);
                mItemToken = intent.getStringExtra("itemToken");
                mAttributes = intent.getBundleExtra("attributes");
                if (mSearchView != null && mQuery != null) {
                    mSearchView.setQuery(mQuery, false);
                }
            }
        }
    }

    /**
     * With no fragment in the layout, the parsed query is not used here.
     */
    private void processSearch() {
        final SearchFragment fragment = getSearchFragment();
        if (fragment != null) {
            fragment.processSearch(mQuery, mItemToken, mAttributes);
        }
    }

    @Override
    protected boolean requiresMiniPlayerFragment() {
        return true;
    }
    
    @Override
    protected String getAdScreenName() {
        return "Search";
    }

    /**
     * Result codes 2 and 3 from a started activity become this activity's own result with the same
     * data; other codes leave the result as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (resultCode){
            case 2:
                setResult(2, data);
                break;
            case 3:
                setResult(3, data);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning right after finish means no layout, ads or search setup happen on TV devices.
        if (LeanbackUtils.isTvDevice(this)) {
            Intent leanbackIntent = new Intent(this, LeanBackSearchActivity.class);
            leanbackIntent.putExtras(getIntent());
            startActivity(leanbackIntent);
            finish();
            return;
        }

        setContentView(R.layout.activity_search);
        buildAdViewController();

        Intent intent = getIntent();
        // Merging saved state into the intent lets parseIntent reuse the query, token and
        // attributes stored by onSaveInstanceState, but only when the intent's action is search or
        // play-from-search.
        if(savedInstanceState != null) {
            intent.putExtras(savedInstanceState);
        }

        // The car-mode check runs first, so a play-from-search action still forces auto-play on
        // even if the extra is false.
        checkFromCarMode();
        parseIntent(intent);
        processSearch();
        setupNavigationDrawerForUp();

        Toolbar toolbar = (Toolbar) findViewById(R.id.design_toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                UIUtils.setToolbarIconColor(R.color.accent, toolbar, this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu.findItem(R.menu.search_menu) != null)
            return true;

        // Returning false while paused keeps the menu from showing; onResume then invalidates it
        // so it is created again.
        if(mPaused)
            return false ;

        getMenuInflater().inflate(R.menu.search_menu, menu);
        setupActionBar(menu);
        actionBarMenu = menu;

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Storing the new intent makes later getIntent calls see this search; unlike onCreate, no
        // saved state is merged and the car-mode extra is not read.
        setIntent(intent);
        parseIntent(intent);
        processSearch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.dismissKeyboard(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        mPaused = true;

        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the saved flag overrides whatever the intent set.
        mShouldAutoPlay = savedInstanceState.getBoolean("auto_play", false);
    }

    @Override
    public void onResume() {
        // Invalidating only after a real pause makes the menu refused during the pause get built.
        boolean paused = mPaused;
        mPaused = false;
        if (paused)
            supportInvalidateOptionsMenu();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("auto_play", mShouldAutoPlay);

        // The query state is read back from the fragment instead of the fields, so edits made
        // there survive recreation. Without a fragment only auto-play is saved.
        final SearchFragment fragment = getSearchFragment();
        if (fragment != null) {
            mQuery = fragment.getSearchQuery();
            mItemToken = fragment.getItemToken();
            mAttributes = fragment.getAttributes();
            outState.putString(SearchManager.QUERY, mQuery);
            outState.putString("itemToken", mItemToken);
            outState.putBundle("attributes", mAttributes);
        }
    }

    @Override
    protected void setupActionBar(Menu menu) {
        actionBarController = new ActionBarController(menu, buildActionBarMenuItemConfigs(),
                new ActionBarOnClickListener(this));

        // A menu rebuild replaces mSearchView with a new view, so the old view's text is captured
        // first (null text becomes "") and reapplied below.
        String query = null;
        boolean hasSearchView = false;
        if (mSearchView != null) {
            final CharSequence q = mSearchView.getQuery();
            if (q != null) {
                query = q.toString();
            } else {
                query = "";
            }

            hasSearchView = true;
        }

        MenuItem searchMenuItem = actionBarController.getMenuItem(R.id.action_bar_search);
        // Expanding the action view first keeps the search box open in the toolbar.
        searchMenuItem.expandActionView();
        mSearchView = (SearchView) searchMenuItem.getActionView();

        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Ties query submission to the searchable configuration of this activity's component.
        mSearchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));

        // expand the search view so only the search text box is drawn
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchView.setIconified(false);
        mSearchView.setIconifiedByDefault(false);
        // Integer.MAX_VALUE lifts the width cap so the box can fill the toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        ImageView searchClose = mSearchView.findViewById(tunein.base.R.id.search_close_btn);
        // SRC_ATOP tints only the close button's drawn pixels with the accent colour.
        searchClose.setColorFilter(
                new PorterDuffColorFilter(
                        this.getResources().getColor(R.color.accent),
                        PorterDuff.Mode.SRC_ATOP
                ));

        // remove the search icon
        final int searchIconId = tunein.base.R.id.search_mag_icon;
        ImageView icon = mSearchView.findViewById(searchIconId);
        icon.setVisibility(View.GONE);
        // Clearing the drawable as well as hiding the view keeps the icon from being drawn.
        icon.setImageDrawable(null);

        if (hasSearchView) {
            mQuery = query;
            mSearchView.setQuery(mQuery, false);
        }

        // The fragment wires its search button to each newly built SearchView.
        final SearchFragment fragment = getSearchFragment();
        if(fragment != null) {
            fragment.setupSearchButton(this, mSearchView);
        }
    }

    public boolean shouldAutoPlay() {
        return mShouldAutoPlay;
    }
}
