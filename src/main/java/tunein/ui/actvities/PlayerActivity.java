package tunein.ui.actvities;

import android.os.Bundle;

import tunein.ui.activities.BasePlayerActivity;

/**
 * The classic now-playing screen, built on StationPlayerController (PlayerActivityV2 is the newer
 * one; the player settings choose between them).
 */
public class PlayerActivity extends BasePlayerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("not written yet");
    }
}
