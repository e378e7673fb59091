/*
 * Shows one catalog screen: the intent's title, guide id, guide URL and level offset go to a
 * single OpmlFragment added once into the content view, and back presses go to that fragment
 * before the activity closes.
 */
package tunein.ui.actvities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import tunein.intents.IntentFactory;
import tunein.ui.actvities.fragments.OpmlFragment;

/**
 * Browses one OPML catalog, given by the guide URL (or guide id) of its intent, in an OpmlFragment.
 */
public class OpmlActivity extends TuneInBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra(IntentFactory.KEY_GUIDE_TITLE);
        if (title != null) {
            setTitle(title);
        }

        // The title is set before this check so it applies on recreation too, when the restored
        // fragment is kept and no second one is added.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            return;
        }
        OpmlFragment fragment = OpmlFragment.newInstance(
                intent.getStringExtra(IntentFactory.KEY_GUIDE_ID),
                title,
                intent.getStringExtra(IntentFactory.KEY_GUIDE_URL),
                intent.getIntExtra(IntentFactory.KEY_GUIDE_LEVEL_OFFSET, 0));
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // When goBack returns true the fragment has used the press itself, so the activity stays
        // open.
        if (fragment instanceof OpmlFragment && ((OpmlFragment) fragment).goBack()) {
            return;
        }
        super.onBackPressed();
    }
}
