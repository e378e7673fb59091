/*
 * Splash screen activity that shows the app version and, for subscribers, a premium marker,
 * records the current location for Opml and hands the startup sequence to a StartupFlowController.
 * Lifecycle callbacks, saved state and activity results are forwarded to that controller.
 * mIsVisible tracks whether the activity sits between onResume and onPause.
 */
package tunein.ui.actvities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tunein.activities.ActivityRunnable;
import tunein.activities.BaseInjectableActivity;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;
import tunein.settings.SubscriptionSettings;
import tunein.startupflow.StartupFlowController;
import tunein.utils.ABTestSettingsController;

import utility.LocationUtil;

public class SplashScreenActivity extends BaseInjectableActivity {
    private StartupFlowController mStartupFlowController;
    private boolean mIsVisible = false;

    private void setupSplashScreenText() {
        // Update the version text
        final TextView tvVersion = (TextView) findViewById(R.id.fragment_splash_screen_version_text);
        // Shows the version name followed by the version code in parentheses.
        tvVersion.setText(TuneIn.getAppVersionName() + " (" + TuneIn.getAppVersionCode() + ")");
        if (SubscriptionSettings.isSubscribed()) {
            View premiumView = findViewById(R.id.splash_premium);
            // findViewById returns null when no view with that id exists in the layout, so the
            // marker is only made visible when present.
            if (premiumView != null)
                premiumView.setVisibility(View.VISIBLE);
        }
    }

    public void handleSplashTimeout() {
        mStartupFlowController.handleSplashTimeout();
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller is told before super runs, and the request code, result code and data are
        // not passed to it.
        mStartupFlowController.onActivityResult();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Runs before the controller exists, so the location is already set when the startup flow
        // events are set up below.
        Opml.setLocation(LocationUtil.getInstance().getLocation(SplashScreenActivity.this));

        setupSplashScreenText();

        mStartupFlowController = new StartupFlowController(this);
        mStartupFlowController.setupStartupFlowEvents(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mStartupFlowController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Only replaces the stored intent so later getIntent calls see the newest one; the startup
        // flow is not restarted here.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsVisible = false;
        mStartupFlowController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ABTestSettingsController.toggleSettingsModifiedBorder(this);
        mIsVisible = true;
        mStartupFlowController.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mStartupFlowController.onSaveInstanceState(outState);
    }

    /**
     * Base for tasks bound to the splash activity; subclasses implement onRun, which receives the
     * activity typed as SplashScreenActivity.
     */
    public abstract static class SplashActivityRunnable extends ActivityRunnable<SplashScreenActivity>
    {
        public SplashActivityRunnable(final SplashScreenActivity activity)
        {
            super(activity);
        }

        @Override
        protected abstract void onRun(SplashScreenActivity activity);
    }
}
