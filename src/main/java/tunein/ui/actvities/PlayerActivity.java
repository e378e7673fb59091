package tunein.ui.actvities;

import android.os.Bundle;
import android.view.View;

import tunein.library.R;
import tunein.nowplaying.MiniPlayerFragment;
import tunein.nowplaying.StationPlayerController;
import tunein.ui.activities.BasePlayerActivity;

/**
 * The classic now-playing screen, built on StationPlayerController (PlayerActivityV2 is the newer
 * one; the player settings choose between them). Its controls are the mini player's, with the
 * player chrome.
 */
public class PlayerActivity extends BasePlayerActivity implements StationPlayerController.ICallback {

    private StationPlayerController mPlayerController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        View root = findViewById(R.id.player_root_flipper);
        mPlayerController = new StationPlayerController(this, root, root, new StationPlayerController.StationPlayerChrome(), this,
                getPresetController(), new DonateController());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mini_player, new MiniPlayerFragment()).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlayerController.onStart();
    }

    @Override
    protected void onStop() {
        mPlayerController.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mPlayerController.onDestroy();
        super.onDestroy();
    }

    /**
     * The bar was moved: the screen shows the session as it is now.
     */
    @Override
    public void updateAudioPosition() {
        refreshStatus();
    }
}
