package tunein.ui.actvities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;

import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.ui.actvities.fragments.ABTestCookiesFragment;
import tunein.ui.actvities.fragments.ABTestPartnerSettingsFragment;
import tunein.ui.actvities.fragments.ABTestSettingsFragment;
import tunein.ui.actvities.fragments.ABTestTraceIdsFragment;
import tunein.ui.actvities.fragments.TuneInAboutUsFragment;
import tunein.ui.actvities.fragments.TuneInSettingsFragment;
import tunein.ui.helpers.UIUtils;

import utility.Utils;

public class TuneInSettings extends TuneInBaseActivity {

    /**
     * The back key only finishes this activity; it sets no result.
     */
    private void onBack() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other result codes do nothing here, and super is not called for any code.
        switch (resultCode){
            case 2:
                setResult(2, data);
                finish();
                break;
            case 3:
                setResult(3, data);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferences);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.design_toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
        }

        final ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // The settings title stays for the about-us and default screens; the AB-test branches
        // replace it.
        actionBar.setTitle(getString(R.string.menu_settings));

        // Keeps the application object, cast to TuneIn, in tuneinCtx.
        tuneinCtx = (TuneIn) getApplication();
        Uri dataUri = getIntent().getData();
        Fragment fragmentToSet;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Matching is exact on the whole URI string, so a null or unknown URI falls through to
        // TuneInSettingsFragment.
        if(dataUri != null && dataUri.toString().equals("preferences://aboutus_activity")){
            fragmentToSet = new TuneInAboutUsFragment();
        }
        else if (dataUri != null && dataUri.toString().equals("preferences://abtest_settings_activity"))
        {
            //set header
            fragmentToSet = new ABTestSettingsFragment();
            actionBar.setTitle("AB Test Settings");
        }
        else if (dataUri != null && dataUri.toString().equals("preferences://abtest_partner_settings_activity"))
        {
            fragmentToSet = new ABTestPartnerSettingsFragment();
            actionBar.setTitle("AB Test Partner Settings");
        }
        else if (dataUri != null && dataUri.toString().equals("preferences://abtest_cookies_activity"))
        {
            fragmentToSet = new ABTestCookiesFragment();
            actionBar.setTitle("AB Test Cookies");
        }
        else if (dataUri != null && dataUri.toString().equals("preferences://abtest_trace_ids_activity"))
        {
            fragmentToSet = new ABTestTraceIdsFragment();
            actionBar.setTitle("Trace AB Test IDs");
        }
        else
        {
            fragmentToSet = new TuneInSettingsFragment();
        }

        // Replacing rather than adding means a fragment restored after recreation is swapped for
        // the newly chosen one.
        fragmentTransaction.replace(R.id.settings_container, fragmentToSet, "innerFragment");
        fragmentTransaction.commit();

        tuneinCtx = (TuneIn) getApplication();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Toolbar icons are tinted with the accent colour each time the menu is created, and the
        // menu is always shown.
        super.onCreateOptionsMenu(menu);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.design_toolbar);
        UIUtils.setToolbarIconColor(R.color.accent, toolbar, this);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens search through Utils and is consumed, so super never sees it.
        if(keyCode == KeyEvent.KEYCODE_SEARCH){
            Utils.onSearchClick(this, null);
            return true;
        }

        // The back key finishes the activity and is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            onBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to the container fragment only on API level 23 (M) and above, where
        // runtime permissions exist; super always receives it afterwards.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.settings_container);
            if (fragment != null)
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void updateActionBarButtons() {
        super.updateActionBarButtons();
    }

    @Override
    protected void updateAlarmInSettings(){
        // Only TuneInSettingsFragment refreshes its alarm summary; any other fragment in the
        // container is left alone.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.settings_container);
        if(fragment instanceof TuneInSettingsFragment)
        {
            ((TuneInSettingsFragment)fragment).updateAlarmSummry();
        }
    }
}
