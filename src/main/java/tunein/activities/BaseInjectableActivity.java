package tunein.activities;

import android.support.v7.app.ActionBarActivity;

/**
 * The ActionBarActivity (AppCompat) base of the app's activities; it also tells whether the activity is destroyed.
 */
public class BaseInjectableActivity extends ActionBarActivity {
    private boolean mIsDestroyed;

    @Override
    protected void onDestroy() {
        mIsDestroyed = true;
        super.onDestroy();
    }

    public boolean isDestroyedCompat() {
        return mIsDestroyed;
    }
}
