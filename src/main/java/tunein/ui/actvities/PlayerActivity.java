package tunein.ui.actvities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import tunein.activities.PlayerOptionsActivity;
import tunein.library.R;
import tunein.nowplaying.MiniPlayerFragment;
import tunein.nowplaying.StationPlayerController;
import tunein.ui.activities.BasePlayerActivity;

/**
 * The classic now-playing screen, built on StationPlayerController (PlayerActivityV2 is the newer
 * one; the player settings choose between them). Its controls are the mini player's, with the
 * player chrome; its options button offers the sleep timer, alarm, scheduled recording and the
 * playing station's options.
 */
public class PlayerActivity extends BasePlayerActivity implements StationPlayerController.ICallback, PopupMenu.OnMenuItemClickListener {

    private StationPlayerController mPlayerController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        View root = findViewById(R.id.player_root_flipper);
        mPlayerController = new StationPlayerController(this, root, root, new StationPlayerController.StationPlayerChrome(), this,
                getPresetController(), new DonateController());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mini_player, MiniPlayerFragment.newInstance(R.layout.mini_player_now_playing)).commit();
        }
        findViewById(R.id.mini_player_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_player_sleep_timer) {
            onSleepClick();
        } else if (itemId == R.id.menu_player_alarm) {
            onAlarmClick();
        } else if (itemId == R.id.menu_player_schedule_recording) {
            onScheduledRecordingClick();
        } else if (itemId == R.id.menu_player_options) {
            startActivity(new Intent(this, PlayerOptionsActivity.class));
        } else {
            return onOptionsItemSelected(item);
        }
        return true;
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
     * The popup of the player's options button, without the items that the action bar offers
     * here (follow, echo, share) or that only the newer screen handles (choose stream).
     */
    private void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        Menu menu = popup.getMenu();
        popup.getMenuInflater().inflate(R.menu.player_context_menu, menu);
        for (int itemId : new int[] {R.id.action_bar_echo, R.id.action_bar_preset, R.id.action_bar_share, R.id.menu_player_choose_stream}) {
            menu.removeItem(itemId);
        }
        menu.add(Menu.NONE, R.id.menu_player_options, Menu.NONE, R.string.options);
        popup.show();
    }

    /**
     * The bar was moved: the screen shows the session as it is now.
     */
    @Override
    public void updateAudioPosition() {
        refreshStatus();
    }
}
