/*
 * Shows the vertical grid layout over the blurred immersive background and sends the search key to
 * the leanback search screen instead of the default key handling.
 */
package tunein.leanback;

import android.app.Activity;
import android.os.Bundle;
import android.support.v17.leanback.app.BackgroundManager;
import android.view.KeyEvent;

import tunein.library.R;

public class VerticalGridActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv_vertical_grid);
        // The background manager is attached to this window before its drawable is set.
        final BackgroundManager backgroundManager = BackgroundManager.getInstance(this);
        backgroundManager.attach(getWindow());
        backgroundManager.setDrawable(getResources().getDrawable(R.drawable.immersive_background_blurred));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            LeanbackUtils.launchLeanBackSearchActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
