/*
 * Hosts the recent-items fragment under a toolbar with an up arrow and an optional ad banner.
 * onCreate inflates the layout, builds the banner controller if an ad provider exists, adds the
 * fragment once, then titles the bar from the "guide_title" intent extra and sets the drawer for
 * up navigation.
 */
package tunein.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.beltadex.tuneinadsdkv2.AdProvider;
import com.beltadex.tuneinadsdkv2.AdViewController;

import tunein.fragments.browse.RecentsFragment;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.ui.actvities.NavigationDrawerActivity;

public class RecentsActivity extends NavigationDrawerActivity {

    /**
     * Unlike the options screen, no listener is attached to the banner controller.
     */
    private void buildAdViewController() {
        final AdProvider adProvider = TuneIn.get().getAdProvider();
        if (adProvider == null) {
            return;
        }

        final ViewGroup adContainer = (ViewGroup) findViewById(R.id.activity_view_model_ad_container);

        mAdViewController = new AdViewController.Builder(adProvider)
                .withAdContainerBanner(adContainer)
                .build();

        updateAdScreenName(getAdScreenName());
    }

    /**
     * A fragment already in the container, as after recreation, is kept instead of adding a second
     * one on top.
     */
    private void showFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if(fm.findFragmentById(R.id.container) == null) {
            RecentsFragment fragment = new RecentsFragment();
            fm.beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_model);
        buildAdViewController();
        showFragment();

        // A missing extra yields null, which setTitle ignores, so the bar keeps its default title.
        final String title = getIntent().getStringExtra("guide_title");
        setTitle(title);

        setupNavigationDrawerForUp();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Installs the toolbar as the action bar each time; only a non-empty title replaces the text.
     */
    @Override
    public void setTitle(final CharSequence title) {
        final Toolbar toolbar = (Toolbar)findViewById(R.id.design_toolbar);
        if(toolbar != null) {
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
