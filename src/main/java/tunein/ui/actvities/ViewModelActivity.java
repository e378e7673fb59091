/*
 * Shows a browse screen. The title, URL and guide id extras of the launch intent are used to build
 * a ViewModelFragment, which is added to the container. It also sets up an optional banner ad and
 * a toolbar with an up button. The intent's title is applied once. A later title passed to
 * setTitleIfNotAlreadySet is used only when the intent had no title.
 */
package tunein.ui.actvities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.beltadex.tuneinadsdkv2.AdProvider;
import com.beltadex.tuneinadsdkv2.AdViewController;

import tunein.analytics.CrashReporter;
import tunein.fragments.browse.ViewModelFragment;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

public class ViewModelActivity extends NavigationDrawerActivity {
    private static final String LOG_TAG = LogHelper.getTag(ViewModelActivity.class);

    private String mTitle;
    private String mUrl;
    private String mGuideId;

    /**
     * Without an ad provider no controller is built. Otherwise a banner is bound to this layout's
     * ad container and the screen name "Browse" is reported.
     */
    protected void buildAdViewController() {
        AdProvider provider = TuneIn.get().getAdProvider();
        if (provider == null)
            return;

        ViewGroup adContainer = (ViewGroup) findViewById(R.id.activity_view_model_ad_container);

        mAdViewController = new AdViewController.Builder(provider)
                .withAdContainerBanner(adContainer)
                .withListener(this)
                .build();

        updateAdScreenName(getAdScreenName());
    }

    /**
     * The URL is always passed on; the guide id is set only when it is non-empty.
     */
    public ViewModelFragment createFragmentInstance(String guideId, String url) {
        ViewModelFragment viewModelFragment = ViewModelFragment.newInstance(url);
        if (!TextUtils.isEmpty(guideId)) {
            viewModelFragment.setGuideId(guideId);
        }

        return viewModelFragment;
    }

    @Override
    protected String getAdScreenName() {
        return "Browse";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because the ad builder and showFragment both look up views
        // in it.
        setContentViewForActivity();
        buildAdViewController();

        Intent intent = getIntent();
        mTitle = intent.getStringExtra("guide_title");
        mUrl = intent.getStringExtra("guide_URL");
        mGuideId = intent.getStringExtra("guide_id");
        // showFragment adds the fragment only if the container is empty, so after recreation the
        // restored fragment stays and this new one is dropped.
        showFragment(createFragmentInstance(mGuideId, mUrl));
        setTitle(mTitle);
        setupNavigationDrawerForUp();
    }

    /**
     * The up arrow acts as back and is consumed; other items go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes to super first, then to the fragment in the container if there is one.
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null)
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        // The URL is logged when present, otherwise the guide id; for example, with no URL extra
        // the guide id is logged.
        String guideId = TextUtils.isEmpty(mUrl) ? mGuideId : mUrl;
        LogHelper.d(LOG_TAG, "onStart: %s", guideId);
        CrashReporter.logInfoMessage("ViewModelActivity.onStart: " + guideId);
        super.onStart();
    }

    public void setContentViewForActivity() {
        setContentView(R.layout.activity_view_model);
    }
    
    @Override
    public void setTitle(CharSequence title) {
        // Each call reinstalls the toolbar as the action bar. An empty title keeps the current
        // text but still applies the up-button and title-display flags.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.design_toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            final ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                if (!TextUtils.isEmpty(title)) {
                    actionBar.setTitle(title.toString());
                }
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }
    
    public void setTitleIfNotAlreadySet(CharSequence title) {
        // Checks mTitle from the intent, not the displayed title, so a title from the intent is
        // never overwritten here.
        if (TextUtils.isEmpty(mTitle)) {
            setTitle(title);
        }
    }

    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.container) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
